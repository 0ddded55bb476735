/*
 * Holds on/off switches for eleven event categories and a media requirement for a severe-weather
 * query. Every category switch starts enabled and the media choice starts at ALL. refreshParams in
 * ESWDatabase2 reads each switch and adds a form field only for enabled categories. The same
 * filter is then passed to each parsed event's isValid check.
 */
package it.mirozo.eswd;

public class ESWDFilter {

	/**
	 * Because every flag is true by default, a new filter requests all categories until a setter
	 * or disableAll turns some off.
	 */
	boolean devil = true;
	boolean funnel = true;
	boolean gustnado = true;
	boolean hail = true;
	boolean precip = true;
	boolean tornado = true;
	boolean wind = true;
	boolean snow = true;
	boolean ice = true;
	boolean avalanche = true;
	boolean lightning = true;
	/**
	 * enableAll and disableAll leave this alone; only setMedia changes it.
	 */
	Media media = Media.ALL;
	
	public void enableAll(){
		this.devil = true;
		this.funnel = true;
		this.gustnado = true;
		this.hail = true;
		this.precip = true;
		this.tornado = true;
		this.wind = true;
		this.snow= true;
		this.ice = true;
		this.avalanche = true;
		this.lightning = true;
	}
	
	/**
	 * After this call refreshParams sends no category fields at all; the media choice is kept.
	 */
	public void disableAll(){
		this.devil = false;
		this.funnel = false;
		this.gustnado = false;
		this.hail = false;
		this.precip = false;
		this.tornado = false;
		this.wind = false;
		this.snow= false;
		this.ice = false;
		this.avalanche = false;
		this.lightning = false;
	}
	
	public boolean isDevil() {
		return devil;
	}
	public void setDevil(boolean devil) {
		this.devil = devil;
	}
	public boolean isGustnado() {
		return gustnado;
	}
	public void setGustnado(boolean gustnado) {
		this.gustnado = gustnado;
	}
	public boolean isHail() {
		return hail;
	}
	public void setHail(boolean hail) {
		this.hail = hail;
	}
	public boolean isPrecip() {
		return precip;
	}
	public void setPrecip(boolean precip) {
		this.precip = precip;
	}
	public boolean isTornado() {
		return tornado;
	}
	public void setTornado(boolean tornado) {
		this.tornado = tornado;
	}
	public boolean isWind() {
		return wind;
	}
	public void setWind(boolean wind) {
		this.wind = wind;
	}
	public boolean isSnow() {
		return snow;
	}
	public void setSnow(boolean snow) {
		this.snow = snow;
	}
	public boolean isIce() {
		return ice;
	}
	public void setIce(boolean ice) {
		this.ice = ice;
	}
	public boolean isAvalanche() {
		return avalanche;
	}
	public void setAvalanche(boolean avalanche) {
		this.avalanche = avalanche;
	}
	public boolean isLightning() {
		return lightning;
	}
	public void setLightning(boolean lightning) {
		this.lightning = lightning;
	}
	public boolean isFunnel() {
		return funnel;
	}
	public void setFunnel(boolean funnel) {
		this.funnel = funnel;
	}
	public Media getMedia() {
		return media;
	}
	public void setMedia(Media media) {
		this.media = media;
	}
	public enum Media{
		ALL,
		ONLY_WITH_PICTURE,
		ONLY_WITH_VIDEO,
		ONLY_WITH_VIDEO_PICTURES
	}
	
}
