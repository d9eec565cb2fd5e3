package com.telsarix.enginesdk;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Command file을 생성, 삭제하고 그 개수를 관리하기 위한 클래스이다.
 * Command file의 이름 형식은 아래와 같다.
 *  [Timestamp (15)][Command Type (1)][Command ID (4)][Process ID (6)][Thread ID (6)]
 *
 * */

class CommandHistory {
    /**
     * Command type
     */
    private static final String FORMAT_ONE_DIGIT = "%01d";
    /**
     * command id
     */
    private static final String FORMAT_FOUR_DIGITS = "%04d";
    /**
     * process id
     */
    private static final String FORMAT_SIX_DIGITS_A = "%06d";
    /**
     * Thread id
     */
    private static final String FORMAT_SIX_DIGITS_B = "%06d";
    /**
     * Time code
     */
    private static final String TIMESTAMP_FORMAT = "yyMMddHHmmssSSS";
    /**
     * The directory that the instance methods pass to the static creators.
     */
    private String historyPath;

    /**
     * 15자리 timestamp + 1자리 command type + 4자리 명령코드 + 6자리 PID + 6자리 TID
     */
    private static final Pattern FILE_NAME_PATTERN = Pattern.compile(
        "[0-9]{" + TIMESTAMP_FORMAT.length() + "}"
      + "[0-9]{" + 1 + "}" // Type flag
      + "[0-9]{" + 4 + "}" // Command Code
      + "[0-9]{" + 6 + "}" // PID
      + "[0-9]{" + 6 + "}" // TID
        );
    /**
     * Offsets into the 32-digit name: timestamp [0,15), type [15,16), command code [16,20), PID
     * [20,26), TID [26,32). They must follow the pattern above.
     */
    private static final int TIMESTAMP_LENGTH = TIMESTAMP_FORMAT.length();
    private static final int INDEX_START      = TIMESTAMP_LENGTH + 1;
    private static final int INDEX_END        = INDEX_START      + 4;
    /**
     * 16 + 10 = 26, which is where the six-digit PID ends.
     */
    private static final int PID_END          = INDEX_START      + 10;

    /**
     * Directories are rejected before the name check. The PID marker from ensureDirectory has a
     * far shorter name and never passes.
     */
    static final FilenameFilter FILENAME_FILTER = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
            if (new File(dir.getAbsolutePath() + File.separator + name).isDirectory()){
                return false;
            }
            else {
                return CommandHistory.FILE_NAME_PATTERN.matcher(name).matches();
            }
        }
    };

    protected CommandHistory(@NonNull EngineBase engine)  {

        // The history directory is taken from engine.getHistoryDir(). Empty values are rejected
        // here rather than at first file creation.
        this.historyPath = engine.getHistoryDir();
        if (FileUtils.isEmpty(historyPath)){
            throw new IllegalArgumentException("Commnad history path cannot be null or emtpy.");
        }
    }

    /**
     * The directory is created to store command history files and the command history files created by the previous process are deleted.
     */
    static boolean ensureDirectory(String dirPath) {
        try {

            File dir = new File(dirPath);
            if (!dir.exists() && !dir.mkdirs()){
                return false;
            }

            // Every existing entry is deleted, not only names matching the pattern. A non-empty
            // subdirectory fails to delete and is left as it is.
            final File[] commandHistories = dir.listFiles();
            if (commandHistories != null){
                for(File history : commandHistories){
                    history.delete();
                }
            }

            // Then creates a marker file named after the current PID. Failure to create it, or any
            // Throwable, yields false.
            dirPath = dirPath + File.separator + android.os.Process.myPid();
            dir = new File(dirPath);
            return dir.createNewFile();

        }catch(Throwable e) {
            e.printStackTrace();
        }

        return false;
    }

   public static CommandFile createCommand(int aCommandCode, String aHistoryPath){
       return createCommandOfType(aCommandCode, aHistoryPath, CommandType.TYPE_NONE);
   }

    //@formatter:off
    /** Command file을 만들고 객체 형태로 반환한다.
     *
     * @param aCommandCode
     * @param aCommandType {@link CommandType}
     * @see NumericConstants.Index 인덱스 넘버 관리
     * @return CommandFile 객체(존재하지 않는다면 null)
     */
    @NumericConstants.Index(index=125)
    public static CommandFile createCommandOfType(int aCommandCode, String aHistoryPath, @IntRange(from = 0, to = 2)int aCommandType)
    //formatter:on
    {
        // Counters are raised before the file exists and lowered again on failure. getCount and
        // hasPending therefore include commands still being created.
        incrementCounters(aCommandType);

        CommandFile commandFile = new CommandFile(aCommandCode, aHistoryPath, aCommandType);

        // TYPE_ONCE commands are counted but get no file on disk.
        if ( aCommandType == CommandType.TYPE_ONCE)
            return commandFile;

        try {
            File tmp = new File(commandFile.path);
            File parent = tmp.getParentFile();
            // A plain file occupying the parent's name is removed so the directory can be created
            // in its place.
            if (parent.isFile() && !parent.delete())
                throw new IOException(parent + " is not a directory and cannot delete.");

            if (!parent.exists())
                parent.mkdirs();

            if ( !parent.isDirectory())
                throw new IOException(parent + " cannot be created.");

            // The result is not checked. If the name already exists (same code, type and thread
            // within one millisecond), that file stands for this command too, and the command is
            // still counted.
            tmp.createNewFile();
            return commandFile;
        } catch (Throwable e) {
            // Rolls back the earlier increment so the counts keep matching live commands.
            decrementCounters(aCommandType);
            e.printStackTrace();
            return null;
        }
   }

    public static CommandFile createTypedCommand(int aCommandCode, String aHistoryPath){
        return createCommandOfType( aCommandCode, aHistoryPath, CommandType.TYPE_TIMED);
    }

    /**
     * Each call must pair with one earlier incrementCounters for the same type.
     */
    private static synchronized void decrementCounters(int aCommandType){
        commandCount--;
        if ( CommandType.TYPE_TIMED == aCommandType)
            typedCount--;
    }

    //@formatter:off
    /** Command file 삭제를 요청한다.
     * @see NumericConstants.Index 인덱스 넘버 관리
     * @param aCommandFile
     * @return HistoryFile 객체가 존재하지 않거나, 해당 파일이 존재하지 않으면 false
     */
    @NumericConstants.Index(index=126)
    public static boolean deleteCommand(@Nullable CommandFile aCommandFile)
    //formatter:on
    {
        // validation
        if (aCommandFile == null)
            return false;

        // Counters drop before the file check, so deleting the same CommandFile twice lowers the
        // count twice. Call this once per created command.
        decrementCounters(aCommandFile.type);
        if ( CommandType.TYPE_ONCE == aCommandFile.type)
            return true;

        // A CommandFile from fromName has a null path, so only its TYPE_ONCE form can get past
        // this point.
        File tmp = new File(aCommandFile.path);
        if(!tmp.exists())
            return false;

        return tmp.delete();
    }

    /**
     * CommandFile 생성 시 유효성 검증을 위한 factory method
     *
     * @param   aFile 대상 파일
     * @return  CommandHistory#CommandFile 객체. 파라미터가 잘못된 경우 null
     */
    protected static CommandFile fromFile(@NonNull File aFile) {
        // Any failure yields null, whether the file is missing, is a directory or has a bad name.
        try {
            return new CommandFile(aFile);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * CommandFile 생성 시 유효성 검증을 위한 factory method
     *
     * @param aName 대상 파일의 이름
     * @return CommandHistory#CommandFile 객체. aName이 잘못된 형식인 경우 null
     */
    protected static CommandFile fromName(@NonNull String aName) {
        try {
            return new CommandFile(aName);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }
    /** Command file의 개수를 반환한다.
     * @return 유효한 command file의 개수
     */
    public static synchronized int getCount(){
        // Includes every type, also TYPE_ONCE commands that have no file.
        return commandCount;
    }

    static String firstFileName(String aHistoryPath) {
        try {
            File dir = new File(aHistoryPath);
            if (!dir.exists()){
                return null;
            }

            // Only command file names count here, so the PID marker and directories are skipped.
            // listFiles gives no ordering guarantee, so "first" is whichever entry the platform lists first.
            File[] candidates = dir.listFiles(FILENAME_FILTER);

            if (candidates == null){
                return null;
            }
            else if (candidates.length > 0){
                return candidates[0].getName();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return null;
    }

    public static synchronized boolean hasPending() {
        // TYPE_TIMED commands are excluded, while TYPE_ONCE ones count. For example, three live
        // commands with one timed give 3 - 1 = 2, so the result is true.
        return ( (commandCount - typedCount) > 0);
    }

    private static synchronized void incrementCounters(int aCommandType){
        commandCount++;
        if (CommandType.TYPE_TIMED == aCommandType)
            typedCount++;
    }

   public CommandFile createCommand(int aCommandCode)
   {
       return createCommand(aCommandCode, historyPath) ;
   }

    //@formatter:off
    /** 지정한 type의 command file을 만들고 객체 형태로 반환한다.
     *
     * @see NumericConstants.Index 인덱스 넘버 관리
     * @return CommandFile 객체. file 생성 중 exception 발생 시 null
     */
    public CommandFile createCommandOfType(int aCommandCode, @IntRange(from = 0, to = 2)int aCommandType) {
        return createCommandOfType(aCommandCode, historyPath, aCommandType);
   }
    //@formatter:on

    /** Command file 삭제를 요청한다.
     * @see NumericConstants.Index 인덱스 넘버 관리
     * @param aCommandFile
     * @return HistoryFile 객체가 존재하지 않거나, 해당 파일이 존재하지 않으면 false
     */
    public boolean delete(@Nullable CommandFile aCommandFile)
    {
         return deleteCommand(aCommandFile);
    }

    /**
     * Process-wide counts shared by all instances. They are touched only inside the synchronized
     * static methods, i.e. under the class lock.
     */
    private static int commandCount = 0, typedCount = 0;

    public static class CommandFile
    {

        /**
         * Command file 생성 시각 문자열
         */
        final String timestamp;
        /**
         * Command 코드
         */
        final int id;
        /**
         * Command file 타입:
         * @see CommandType
         */
        final int type;
        /**
         * Client thread id (File 간 구별을 위한 값)
         */
        final int threadId;
        /**
         * 프로세스 ID
         */
        final int processId;
        /**
         * 생성 시각 (millis)
         */
        final long timeMillis;
        private final String path;

        /**
         * Creates a new object.<br>
         * 매개변수가 적합한지 여부는 검사하지 않는다.
         * @param aCommandCode
         * @param aCommandType
         */
        CommandFile(int aCommandCode, String aHistoryPath, @IntRange(from = 0, to = 2)int aCommandType) {

            DateFormat formatter = new SimpleDateFormat(TIMESTAMP_FORMAT, Locale.getDefault());

            type = aCommandType;
            id = aCommandCode;
            timestamp = formatter.format(new Date());
            threadId = android.os.Process.myTid();
            processId = android.os.Process.myPid();

            try {
                // timeMillis is parsed back from the string rather than taken from the Date. This
                // keeps it equal to what the name-based constructors compute for the same name, in
                // the default time zone.
                timeMillis = formatter.parse(timestamp).getTime();
            } catch (ParseException e) {
                //같은 formatter로 만든 문자열이므로 불가능하지만, 만약을 위한 예외처리
                throw new IllegalArgumentException("Invalid Command file name format.");
            }

            // Locale.US keeps the digits ASCII so the name matches FILE_NAME_PATTERN. A code above
            // 9999, a PID or TID above 999999, or a negative value yields a name the pattern
            // rejects. fromFile, fromName and FILENAME_FILTER cannot read such a name back.
            path = aHistoryPath + File.separator + timestamp + String.format(Locale.US, CommandHistory.FORMAT_ONE_DIGIT, type) + String.format(Locale.US, CommandHistory.FORMAT_FOUR_DIGITS, id) + String.format(
                    Locale.US, CommandHistory.FORMAT_SIX_DIGITS_A, processId) + String.format(Locale.US, CommandHistory.FORMAT_SIX_DIGITS_B, threadId);
        }

        /**
         * 파일로부터 command file 객체를 생성한다.
         *
         * @param aFile
         * @throws FileNotFoundException aFile이 존재하지 않는 경우
         * @see CommandFile#CommandFile(String)
         */
        CommandFile(@NonNull File aFile) throws FileNotFoundException, IllegalArgumentException {
            // internal use only.
            DateFormat formatter = new SimpleDateFormat(TIMESTAMP_FORMAT, Locale.getDefault());

            // Existence and directory checks come before the name check, and each failure throws
            // its own exception type.
            if ( !aFile.exists()) {
                throw new FileNotFoundException(aFile.getAbsolutePath() + " does not exist.");
            }
            else if( aFile.isDirectory() ) {
                throw new IllegalArgumentException("Command file cannot be directory.");
            }

            String aName = aFile.getName();
            final Matcher formatChecker = FILE_NAME_PATTERN.matcher(aName);

            if (!formatChecker.matches())
                throw new IllegalArgumentException("Invalid Command file name format.");
            else {
                timestamp = aName.substring(0, CommandHistory.TIMESTAMP_LENGTH);
                type      = Integer.parseInt(aName.substring(CommandHistory.TIMESTAMP_LENGTH, CommandHistory.INDEX_START));
                id        = Integer.parseInt(aName.substring(CommandHistory.INDEX_START, CommandHistory.INDEX_END));
                processId = Integer.parseInt(aName.substring(CommandHistory.INDEX_END, CommandHistory.PID_END));
                // The TID is the rest of the name, exactly six digits once the pattern has
                // matched.
                threadId  = Integer.parseInt(aName.substring(CommandHistory.PID_END));

                try {
                    timeMillis = formatter.parse(timestamp).getTime();
                } catch (ParseException e) {
                    //상기의 regex 검사가 유효하면 불가능하지만, 만약을 위한 예외처리
                    throw new IllegalArgumentException("Invalid Command file time format.");
                }
            }

            path = aFile.getAbsolutePath();
        }


        /** file 이름만으로 file 객체를 생성한다.
         * @param aName
         * @throws IllegalArgumentException file 이름의 형식이 잘못된 경우
         */
        CommandFile(@NonNull String aName) throws IllegalArgumentException {

            DateFormat formatter = new SimpleDateFormat(TIMESTAMP_FORMAT, Locale.getDefault());

            Matcher formatChecker = FILE_NAME_PATTERN.matcher(aName);
            if (!formatChecker.matches())
                throw new IllegalArgumentException("Invalid Command file name format.");
            else {
                timestamp = aName.substring(0, CommandHistory.TIMESTAMP_LENGTH);
                type = Integer.parseInt(aName.substring(CommandHistory.TIMESTAMP_LENGTH, CommandHistory.INDEX_START));
                id = Integer.parseInt(aName.substring(CommandHistory.INDEX_START, CommandHistory.INDEX_END));
                processId = Integer.parseInt(aName.substring(CommandHistory.INDEX_END, CommandHistory.PID_END));
                threadId  = Integer.parseInt(aName.substring(CommandHistory.PID_END));

                try {
                    timeMillis = formatter.parse(timestamp).getTime();
                } catch (ParseException e) {
                    //상기의 regex 검사가 유효하면 불가능하지만, 만약을 위한 예외처리
                    throw new IllegalArgumentException("Invalid Command file time format.");
                }
            }

            // Only the name is known, so there is no file path.
            this.path = null;
        }
    } // End of CommandFile inner class.

    /**
     * Each value is written as the single type digit of the file name.
     */
    public static class CommandType {
        public static final int TYPE_NONE = 0;
        public static final int TYPE_TIMED  = 1;
        public static final int TYPE_ONCE   = 2;

    }
} // End of class CommandHistory
