// Stand-in for the Android repackage of ROME (not served by any registry): only the type of a
// field that nothing reads.
package com.google.code.rome.android.repackaged.com.sun.syndication.io;

public class XmlReader {
}
