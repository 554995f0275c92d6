/*
 * Derives which parts of the single-call screen to show from the call type, the call phase and
 * whether a remote video track exists. The remote video view appears only for a connected video
 * call that has that track; otherwise top info, duration and in-call controls are shown.
 */
package top.maxim.im.videocall;

final class SingleCallUiState {
  enum Phase {
    INITIATOR,
    RECIPIENT,
    CONNECTED
  }

  final boolean showVideoContainer;
  final boolean showAudioContainer;
  final boolean showTopInfo;
  final boolean showDuration;
  final boolean showInitiatorControls;
  final boolean showRecipientControls;
  final boolean showInCallControls;
  final boolean hideConnectedControls;

  private SingleCallUiState(
      boolean showVideoContainer,
      boolean showAudioContainer,
      boolean showTopInfo,
      boolean showDuration,
      boolean showInitiatorControls,
      boolean showRecipientControls,
      boolean showInCallControls,
      boolean hideConnectedControls) {
    this.showVideoContainer = showVideoContainer;
    this.showAudioContainer = showAudioContainer;
    this.showTopInfo = showTopInfo;
    this.showDuration = showDuration;
    this.showInitiatorControls = showInitiatorControls;
    this.showRecipientControls = showRecipientControls;
    this.showInCallControls = showInCallControls;
    this.hideConnectedControls = hideConnectedControls;
  }

  /**
   * Example: a connected video call with a remote track gives showVideo true, which turns off top
   * info, duration and in-call controls and turns on hideConnectedControls. Before connection,
   * exactly one of the initiator or recipient controls is shown.
   */
  static SingleCallUiState create(boolean isVideoCall, Phase phase, boolean hasRemoteVideoTrack) {
    boolean connected = phase == Phase.CONNECTED;
    boolean showVideo = isVideoCall && connected && hasRemoteVideoTrack;
    return new SingleCallUiState(
        isVideoCall,
        !isVideoCall,
        !connected || !showVideo,
        connected && !showVideo,
        phase == Phase.INITIATOR,
        phase == Phase.RECIPIENT,
        connected && !showVideo,
        showVideo);
  }
}
