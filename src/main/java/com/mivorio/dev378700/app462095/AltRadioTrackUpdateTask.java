package com.mivorio.dev378700.app462095;

/**
 * Shows the info dialog for an item with only its title and description, clearing every loaded
 * field.
 */
final class AltRadioTrackUpdateTask implements Runnable {
	final Radio93692 radio;
	final AudioItem item;
	
	AltRadioTrackUpdateTask(Radio93692 radio, AudioItem audioItem) {
		this.radio = radio;
		this.item = audioItem;
	}
	
	public final void run() {
		this.radio.removeDialog(3);
		Radio93692.clearPendingItemTask(this.radio);
		Radio93692.prepareTrackInfoDialog(this.radio);
		this.radio.infoText = this.item.getTitle();
		// All four fields share one empty string; only title and description come from the item.
		String string = "";
		this.radio.infoDetails = string;
		this.radio.infoName = string;
		this.radio.infoExtra = string;
		this.radio.infoStatus = string;
		this.radio.infoDescription = this.item.getDescription();
		Radio93692.updateTrackInfoViews(this.radio);
		this.radio.infoDialogVisible = true;
		this.radio.showDialog(2);
	}
};
