package co.teldanex.darcade;

public final class GameConstants {

	public static final boolean FULLSCREEN = false;
	public static final boolean DEV_MODE = false;
	public static final boolean DESKTOP_MODE = false;
	public static final boolean DISABLE_FIREBASE = false;

	// Required counts
	public static final int REQUIRED_ADS_HELP = 2;
	/**
	 * Compared against the running count of collected views; this is the total placed in the first
	 * chapter.
	 */
	public static final int TOTAL_VIEWS_CHAPTER_1 = 139;
	/**
	 * Views needed for the first challenge, a subset of the chapter total above.
	 */
	public static final int REQUIRED_VIEWS_CHALLENGE_1 = 100;

	// Group definitions
	public static final int GROUP_ID_DAMAGE = 1;
	/**
	 * Group ids are matched against node.groupId() in collision handling, so each value must stay
	 * unique across this file.
	 */
	public static final int GROUP_ID_CHECKPOINT = 2;
	public static final int GROUP_ID_VIEW = 3;

	/**
	 * Footstep surfaces.
	 */
	public static final int GROUP_ID_SURFACE_GRASS = 30;
	/**
	 * Any surface group id other than grass or car is treated as concrete by the character's feet
	 * sensor.
	 */
	public static final int GROUP_ID_SURFACE_CONCRETE = 31;
	public static final int GROUP_ID_SURFACE_CAR = 32;

	// Game constants
	public static final String REQUEST_CHARACTER_CONTROLS = "controlsRequest";
	/**
	 * Request and reply names come in pairs: a component emits the request and the owner answers
	 * with the matching received event.
	 */
	public static final String RECEIVED_CHARACTER_CONTROLS = "controlsSend";

	public static final String REQUEST_TIMEOUT_WATCH_CONTROLLER = "timeoutWatchRequest";
	public static final String RECEIVED_TIMEOUT_WATCH_CONTROLLER = "timeoutWatchSend";

	public static final String REQUEST_DIALOG_BOX_CONTROLLER = "dialogBoxRequest";
	public static final String RECEIVED_DIALOG_BOX_CONTROLLER = "dialogBoxSend";

	public static final String PC_ON_CHALLENGE_COMPLETED = "challenge_completed";

	// Message sent when the game is cancelled.
	public static final String GAME_CANCEL_EVENT = "cancelGame";

	// Message sent when the game is paused.
	public static final String GAME_PAUSE_EVENT = "pauseGame";

	// Message sent when the game is resumed.
	public static final String GAME_RESUME_EVENT = "resumeGame";

	// Message sent when the game sounds are muted.
	public static final String GAME_MUTE_SOUNDS = "muteSounds";

	// Message sent when the music is muted.
	public static final String GAME_MUTE_MUSIC = "muteMusic";

	// Game controller events
	public static final String SKIP_SCENE_SKIP = "skipArea";
	/**
	 * Event names are plain strings; sender and listener must use these exact values.
	 */
	public static final String SKIP_SCENE_RETRY = "keepTrying";

	// Game over options
	public static final String GAMEOVER_CONTINUE = "tryAgain";
	public static final String GAMEOVER_RESTART = "restart";

	// Tv controller events
	public static final String TV_PLAY_VIDEO = "play";
	public static final String TV_NEXT_VIDEO = "next";
	public static final String TV_PREV_VIDEO = "prev";
}
