/*
 * Keeps the game's saved state as three binary maps, a settings map, a chapters array and a
 * challenges array, and reads and writes them together as one asset file. The state comes from
 * setDefaults on a fresh install, or from read, which rebuilds defaults from version 0 files.
 * Chapter and Challenge wrap single array entries, so their setters change the shared maps in
 * place, and nothing reaches disk until save runs with the location given to set. Challenge
 * locking combines a stored chapter requirement with view counts from RemoteConfig.
 */
package co.teldanex.darcade.data;

import co.teldanex.darcade.firebase.RemoteConfig;
import co.teldanex.darcade.gameplay.GamePlaySession;

import io.syremex.api.Files;
import io.syremex.bmap.ArrayDataType;
import io.syremex.bmap.IntegerDataType;
import io.syremex.bmap.LongDataType;
import io.syremex.bmap.MapDataType;
import io.syremex.files.AssetFileAdapter;
import io.syremex.files.DataFile;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public final class GameData extends AssetFileAdapter<GameData> {

    // Constants ------------------------------------------------------

    public static final String FILE_NAME = "game";

    /**
     * These keys are written into saved files, so existing saves only match the strings used here.
     */
    private static final String TOS_ACCEPTED = "tosa";
    private static final String TIMES_OPENED = "to";
    private static final String TUTORIAL_COMPLETED = "tc";
    private static final String CHAPTERS_COMPLETED = "Cc";

    /**
     * Keys inside each chapter or challenge map; LEVEL_COMPLETED is reused in a challenge's nested
     * CHAPTER map, where it marks that the linked chapter must be completed.
     */
    private static final String CHAPTER_ID = "id";
    private static final String LEVEL_COMPLETED = "lc";
    private static final String HELP_USED = "hu";
    private static final String CHAPTER = "c";
    private static final String VIEWS = "v";
    private static final String VIEWS_COLLECTED = "vc";
    private static final String TOTAL_VIEWS = "cv";
    private static final String BEST_TIME = "bt";

    // Attributes -----------------------------------------------------

    private boolean tosAccepted = false;
    /**
     * These fields, with tosAccepted, hold the values read from a version 0 file and seed
     * setDefaults.
     */
    private boolean firstTime = true;
    private int chaptersCompleted = 0;

    private ArrayDataType chapters;
    private ArrayDataType challenges;
    private MapDataType settings;

    /**
     * Filled in by set(); save() depends on them.
     */
    private String directory;
    private Files files;

    // Construction and destruction -----------------------------------

    public GameData() {
        settings = new MapDataType().set();
        chapters = new ArrayDataType().set();
        challenges = new ArrayDataType().set();
    }

    public void set(Files files, String directory) {
        this.files = files;
        this.directory = directory;
    }

    public void setDefaults() {

        // A version 0 file whose firstTime was false starts the open counter at 1, so
        // isFirstTimeOpened reports false.
        settings.set(TOS_ACCEPTED, tosAccepted);
        settings.set(TIMES_OPENED, firstTime ? 0 : 1);
        settings.set(TUTORIAL_COMPLETED, false);
        settings.set(CHAPTERS_COMPLETED, chaptersCompleted);

        // Each chapters.map() call adds the next entry, so c1 is index 0 and c2 index 1; a
        // chaptersCompleted of 1 marks only c1 completed, and 2 marks both.
        MapDataType c1 = chapters.map();
        c1.set(LEVEL_COMPLETED, chaptersCompleted > 0);
        c1.set(HELP_USED, 0);
        c1.map(VIEWS)
            .set(VIEWS_COLLECTED, 0)
            .set(TOTAL_VIEWS, 139);
        c1.set(BEST_TIME, 0l);
        MapDataType c2 = chapters.map();
        c2.set(LEVEL_COMPLETED, chaptersCompleted > 1);
        c2.set(HELP_USED, 0);
        c2.map(VIEWS)
            .set(VIEWS_COLLECTED, 0)
            .set(TOTAL_VIEWS, 0);
        c2.set(BEST_TIME, 0l);

        // Challenges start unfinished; the nested map links challenge 0 to chapter id 0 and
        // challenge 1 to id 1, and its true flag makes that chapter's completion part of isLocked.
        MapDataType c_1 = challenges.map();
        c_1.set(LEVEL_COMPLETED, false);
        c_1.map(CHAPTER)
            .set(CHAPTER_ID, 0)
            .set(LEVEL_COMPLETED, true);
        c_1.set(BEST_TIME, 0l);
        MapDataType c_2 = challenges.map();
        c_2.set(LEVEL_COMPLETED, false);
        c_2.map(CHAPTER)
            .set(CHAPTER_ID, 1)
            .set(LEVEL_COMPLETED, true);
        c_2.set(BEST_TIME, 0l);
    }

    // Queries --------------------------------------------------------

    public Chapter chapter(int n) {
        // Each call builds a new wrapper over the same stored map, so edits persist, but maxViews
        // and changed are per wrapper.
        MapDataType m = chapters.getMap(n);
        return m == null? null : new Chapter(m);
    }

    public int challenges() {
        return challenges.size();
    }

    public Challenge challenge(int n) {
        MapDataType m = challenges.getMap(n);
        return m == null? null : new Challenge(m);
    }

    public boolean areTOSNotAccepted() {
        return !(Boolean) settings.get(TOS_ACCEPTED).get();
    }

    public void onTosAccepted() {
        settings.get(TOS_ACCEPTED).set(true);
    }

    public boolean isFirstTimeOpened() {
        // True only while the counter is 0, so call this before onGameOpen in the same launch.
        return settings.getInteger(TIMES_OPENED).get() == 0;
    }

    /**
     * Changes the count only in memory until save; returning this lets calls chain.
     */
    public GameData onGameOpen() {
        IntegerDataType timesOpened = settings.getInteger(TIMES_OPENED);
        timesOpened.set(timesOpened.get()+1);
        return this;
    }

    public boolean isTutorialCompleted() {
        return settings.getBoolean(TUTORIAL_COMPLETED).get();
    }

    public void setTutorialCompleted() {
        settings.getBoolean(TUTORIAL_COMPLETED).set(true);
    }

    public int getChaptersCompleted() {
        int n = 0;
        // Counts the completed flags of chapter entries 0 and 1, giving 0 to 2.
        if( chapters.getMap(0).getBoolean(LEVEL_COMPLETED).get() ) n++;
        if( chapters.getMap(1).getBoolean(LEVEL_COMPLETED).get() ) n++;
        return n;
    }

    public void setChaptersCompleted(int n) {
        settings.get(CHAPTERS_COMPLETED).set(n);
    }

    // File management ------------------------------------------------

    @Override
    public void save() {
        saveTo(files, directory);
    }

    @Override
    public void write(DataFile file) throws IOException {
        // Order must match read: signature, version, then settings, chapters and challenges.
        file.writeUTF(signature());
        file.writeInt(version());
        file.write(settings);
        file.write(chapters);
        file.write(challenges);
    }

    @Override
    public void read(DataFile file) throws IOException {
        // A file with another signature is ignored, leaving the maps as they were.
        if( !signature().equals(file.readString()) ) return;
        int version = file.readInt();
        switch( version ) {
            case 0:
                tosAccepted = file.readBoolean();
                firstTime = file.readBoolean();
                chaptersCompleted = file.readInt();
                setDefaults();
                break;
            default:
                // Newer files put a type byte before each structure, skipped before reading into
                // the existing containers; negative versions read nothing.
                if( version > 0 ) {
                    file.readByte(); // skip type
                    file.read(settings);
                    file.readByte(); // skip type
                    file.read(chapters);
                    file.readByte(); // skip type
                    file.read(challenges);
                }
                break;
        }
    }

    @Override
    public String extension() {
        return "";
    }

    @Override
    public String signature() {
        return "%RS.";
    }

    @Override
    public int version() {
        return 2;
    }

    private static String formattedTime(long l) {
        return String.format(
            "%d min, %d sec",
            TimeUnit.MILLISECONDS.toMinutes(l),
            TimeUnit.MILLISECONDS.toSeconds(l) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(l))
        );
    }

    /**
     * Tracks the highest view count reported during play; changed stays true after a new maximum
     * until commit clears it.
     */
    public static class Chapter implements GamePlaySession.OnViewsChangeListener {

        private final MapDataType map;

        private int maxViews;
        private boolean changed;

        Chapter(MapDataType m) {
            map = m;
            maxViews = viewsCollected();
        }

        public boolean completed() {
            return (Boolean) map.get(LEVEL_COMPLETED).get();
        }

        public int helpReceived() {
            return (Integer) map.get(HELP_USED).get();
        }

        public int viewsCollected() {
            return (Integer) map.getMap(VIEWS).get(VIEWS_COLLECTED).get();
        }

        public int totalViews() {
            return (Integer) map.getMap(VIEWS).get(TOTAL_VIEWS).get();
        }

        /**
         * Best time is replaced only by a larger value: stored 0 and time 5000 gives 5000, then
         * 3000 leaves 5000; views also only rise, via onViewsChange.
         */
        public void setCompleted(int views, int help, long time) {
            map.get(HELP_USED).set(help);
            map.get(LEVEL_COMPLETED).set(true);
            LongDataType bt = map.getLong(BEST_TIME);
            if( time > bt.get() )
                bt.set(time);
            onViewsChange(views);
        }

        public boolean hasChanges() {
            return changed;
        }

        public void commit() {
            changed = false;
        }

        @Override
        public void onViewsChange(int maxViews) {
            // Example: with 40 stored, 30 is ignored and 55 is written with changed set.
            if( maxViews <= this.maxViews ) return;
            this.maxViews = maxViews;
            map.getMap(VIEWS).get(VIEWS_COLLECTED).set(maxViews);
            changed = true;
        }
    }

    public static class Challenge {

        private final MapDataType map;

        Challenge(MapDataType m) {
            map = m;
        }

        public int chapterId() {
            return map.getMap(CHAPTER).getInteger(CHAPTER_ID).get();
        }

        public boolean completed() {
            return (Boolean) map.get(LEVEL_COMPLETED).get();
        }

        /**
         * With zero required views, unlocked only when the chapter is required and completed;
         * otherwise views must reach the requirement, plus completion when required, e.g. required
         * 100, chapter done, 120 views unlocks and 80 stays locked.
         */
        public boolean isLocked(Chapter chapter) {
            MapDataType m = map.getMap(CHAPTER);
            int requiredViews = RemoteConfig.getRequiredViewsForChallenge(chapterId());
            boolean chapterRequired = m.getBoolean(LEVEL_COMPLETED).get();
            boolean chapterCompleted = chapterRequired && chapter.completed();
            if( requiredViews == 0 ) return !chapterCompleted;
            boolean requiredViewsCompleted = requiredViews <= chapter.viewsCollected();
            return !(chapterRequired? (chapterCompleted && requiredViewsCompleted) : requiredViewsCompleted);
        }

        public int requiredViews() {
            return RemoteConfig.getRequiredViewsForChallenge(chapterId());
        }

        public void setCompleted(long time) {
            map.get(LEVEL_COMPLETED).set(true);
            LongDataType bt = map.getLong(BEST_TIME);
            if( time > bt.get() )
                bt.set(time);
        }
    }
}
