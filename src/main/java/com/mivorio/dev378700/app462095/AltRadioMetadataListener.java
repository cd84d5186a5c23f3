package com.mivorio.dev378700.app462095;

/**
 * Fills the track info dialog fields once track info arrives, then shows dialog 2 after closing
 * the loading dialog 3.
 */
final class AltRadioMetadataListener implements TrackInfoListener {
	final Radio93692 radio;
	final AudioItem item;
	
	AltRadioMetadataListener(Radio93692 radio, AudioItem audioItem) {
		this.radio = radio;
		this.item = audioItem;
	}
	
	public final void onTrackInfoLoaded(TrackInfo info) {
		this.radio.removeDialog(3);
		Radio93692.clearPendingItemTask(this.radio);
		this.radio.infoText = this.item.getTitle();
		// A null result still shows the dialog, with name, details and extra blanked so values
		// from an earlier item are not shown.
		if (info != null) {
			this.radio.infoName = info.getName();
			this.radio.infoDetails = info.getDetails();
			this.radio.infoExtra = info.getExtra();
		} else {
			Radio93692 t = this.radio;
			this.radio.infoDetails = "";
			t.infoName = "";
			t.infoExtra = "";
		}
		this.radio.infoStatus = "";
		this.radio.infoDescription = this.item.getDescription();
		Radio93692.updateTrackInfoViews(this.radio);
		// The visible flag is set before showing, so the cancel and click listeners that clear it
		// stay paired with this show.
		this.radio.infoDialogVisible = true;
	    Radio93692.prepareTrackInfoDialog(this.radio);
		this.radio.showDialog(2);
	}
};
