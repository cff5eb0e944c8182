/*
 * Callbacks that a recording-screen view fires on its handler, one for each of its eight buttons.
 */
package com.valnofen.landscapevideocapture.view;

public interface RecordingButtonInterface {
    public void onRecordButtonClicked();
    public void onPhoneButtonClicked();
    public void onSettingButtonClicked();
    public void onCaptionButtonClicked();
    public void onEmailButtonClicked();
    public void onPreviewButtonClicked();
    public void onRetakeButtonClicked();
    public void onSendButtonClicked();
}
