/*
 * Forwards exceptions from the logger's exception events to Firebase Crashlytics while collection
 * is enabled. It also keeps a random hex user ID and the enabled flag in a ".firebase" file under
 * the activity's files directory. The constructor registers the exception listener, then either
 * creates a new ID (no file yet) or loads the saved values. It turns collection on if the loaded
 * flag is set, and finally listens on its own channel for reset and enable events. Each change to
 * the ID or flag is saved at once through DataFile, using write and read as the serialization
 * pair. free() removes all three listeners.
 */
package io.syremex.firebase;

import io.syremex.app.AppActivity;
import io.syremex.events.BlockingChannel;
import io.syremex.events.Event;
import io.syremex.files.DataFile;
import io.syremex.lang.interfaces.Callback;
import io.syremex.lang.interfaces.Freeable;
import io.syremex.log.Logger;
import io.syremex.util.Strings;

import java.io.File;
import java.io.IOException;

//--------------------------------------------------
public class FirebaseCrashlytics implements DataFile.Entity, Freeable {

	private static final String RESET_USED_ID_EVENT_NAME = "resetUserId";

	private static final String ENABLE_EVENT_NAME = "enableCrashlytics";
	
	/**
	 * Stays empty until the constructor creates or loads an ID; every reset event replaces it with
	 * a new random token.
	 */
	private volatile String userID = "";
	
	/**
	 * False by default, so on a first run Crashlytics gets no user ID and no exceptions until an
	 * enable event with true arrives.
	 */
	private volatile boolean enabled = false;
	
	private static final String PUBLIC_CHANNEL_NAME = "firebase:crashlytics";
	
	private final BlockingChannel channel = BlockingChannel.open(PUBLIC_CHANNEL_NAME);
	
	private final SyremexFirebase syremexFirebase;
	
	private final com.google.firebase.crashlytics.FirebaseCrashlytics crashlytics;
	
	private final Callback<Event> onConsoleExceptionLog;
	
	private final Callback<Event> onResetUsedId;
	
	private final Callback<Event> onEnableEvent;
	
	//-----------------------------------------------
	FirebaseCrashlytics(SyremexFirebase firebase) {
		syremexFirebase = firebase;
		crashlytics = com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance();
		onConsoleExceptionLog = (event)->this.onConsoleExceptionLog(event);
		
		BlockingChannel.open(Logger.LOGGING_CHANNEL).listen(Logger.EXCEPTION_EVENT_ID, onConsoleExceptionLog);
		
		// A missing file means a first run: a new ID is generated and saved together with
		// enabled=false. Otherwise both saved values are restored.
		if(!file().exists()) {
			createUserID();
		} else {
			load();
		}
		
		// Re-applies the saved opt-in on each start, turning collection on and attaching the
		// stored ID.
		if(enabled) {
			init();
		}
		
		onResetUsedId = (event)->this.onResetUsedId(event);
		onEnableEvent = (event)->this.onEnableEvent(event);

		channel.listen(RESET_USED_ID_EVENT_NAME, onResetUsedId);
		channel.listen(ENABLE_EVENT_NAME, onEnableEvent);
	}
	
	//-----------------------------------------------
	private void onResetUsedId(Event event) {
		createUserID();
	}
	
	//-----------------------------------------------
	private void onEnableEvent(Event event) {
		// The event data must be a Boolean; the unboxing cast throws for null or any other type.
		boolean isEnableEventData = (boolean) event.getData();
		// An event that repeats the current state does nothing, so it causes no SDK call and no
		// save.
		if(enabled != isEnableEventData) {
			crashlytics.setCrashlyticsCollectionEnabled(isEnableEventData);
			enabled = isEnableEventData;
			save();
			// init runs once enabled is set, so its setUserID call attaches the ID.
			if(enabled) {
				init();
			}
		}
	}
	
	//-----------------------------------------------
	private void onConsoleExceptionLog(Event event) {
		Throwable exceptionData = event.getData();
		
		if(enabled) {
			// A non-empty error message is logged before the exception is recorded, so it goes
			// along with that report.
			if(Strings.isNotEmpty(event.error())) {
				crashlytics.log(event.error());
			}
			crashlytics.recordException(exceptionData);
		}
	}
	
	@Override
	public void free() {
		BlockingChannel.open(Logger.LOGGING_CHANNEL).stopListen(Logger.EXCEPTION_EVENT_ID, onConsoleExceptionLog);
		
		channel.stopListen(RESET_USED_ID_EVENT_NAME, onResetUsedId);
		channel.stopListen(ENABLE_EVENT_NAME, onEnableEvent);
	}
	
	//-----------------------------------------------
	private void init() {
		crashlytics.setCrashlyticsCollectionEnabled(true);
		setUserID();
	}
	
	//-----------------------------------------------
	private void createUserID() {
		// Saved at once so the same ID survives restarts; setUserID only passes it to Crashlytics
		// when collection is enabled.
		userID = Strings.randomHexToken();
		setUserID();
		save();
	}
	
	//-----------------------------------------------
	private void setUserID() {
		if(enabled) {
			crashlytics.setUserId(userID);
		}
	}
	
	//-----------------------------------------------
	private File file() {
		AppActivity activity = syremexFirebase.activity();
		File data = activity.getFilesDir();
		// load and save both resolve this same path, so the file always holds the values from the
		// latest save.
		return new File(data, ".firebase");
	}
	
	//-----------------------------------------------
	private void load() {
		File file = file();
		// An I/O failure is only traced; fields read before the failure keep their new values, and
		// the rest keep their previous ones.
		try(DataFile input = new DataFile(file.getAbsolutePath())) {
			input.read(this);
		} catch (IOException e) {
			Logger.trace(e);
		}
	}
	
	//-----------------------------------------------
	private void save() {
		File file = file();
		try(DataFile output = new DataFile(file.getAbsolutePath())) {
			output.write(this);
		} catch (IOException e) {
			Logger.trace(e);
		}
	}
	
	@Override
	public void write(DataFile output) throws IOException {
		// read must consume the fields in this same order: the ID first, then the flag.
		output.writeUTF(userID);
		output.writeBoolean(enabled);
	}

	@Override
	public void read(DataFile input) throws IOException {
		userID = input.readString();
		enabled = input.readBoolean();
	}

	@Override
	public String extension() {
		return "crashlitycs.firebase";
	}
	
}
