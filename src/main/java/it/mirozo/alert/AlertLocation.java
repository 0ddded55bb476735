package it.mirozo.alert;

/**
 * Key type of the activity's alert markers map, which nothing fills.
 */
public class AlertLocation {
}
