package com.telsarix.enginesdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Filesystem의 경로 처리를 위한 util class이다.
 *
 */
public class SdCardUtils {
    private static final String TAG = "SDCardUtils";
    /**
     * Compared as plain strings against canonical paths, so an entry matches only when it already
     * is the canonical form on the device. The first entry is resolved once, when the class loads.
     */
    @SuppressLint("SdCardPath") private static final String[] DOWNLOAD_DIRS =
        new String[] {   Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                       , "/sdcard/Download"
                       , "/storage/emulated/0/Download"
                       , "/storage/emulated/legacy/Download"
                    };

    /**
     * <li> SD 카드 또는 SD 카드의 하위 디렉토리로부터 <code>File</code> path를 찾는다.
     * <li> 단, 파라미터로 전달된 uri가 {@link android.content.ContentProvider ContentProvider} 객체의
     * URI 형식과 동일한 경우만 처리 가능하다.
     *
     * @param context
     * @param sdCardUri SD카드 자체 또는 SD 카드의 하위 디렉토리에 해당하는 URI
     * @return <code>sdCardUri</code>에 해당하는 SD카드 마운트 경로
     *     파라미터가 제대로 입력되지 않거나 SD 카드를 찾을 수 없는 경우 null을 반환한다.
     */
    public static String getPathFromUri(Context context, Uri sdCardUri){
        // Returns null for anything that is not a primary-volume document or tree URI from the
        // external storage provider.
        if (context == null || sdCardUri == null)
            return null;

        if (!isExternalStorageUri(sdCardUri))
            return null;

        String uriId = null;

        List<String> paths = sdCardUri.getPathSegments();
        // A URI ending in "children" carries its document id just before that segment. For
        // example, tree/primary:Android/document/primary:Android/children gives "primary:Android".
        if (paths != null && paths.size() >= 4 && "children".equals(paths.get(paths.size() - 1))) {
            // ACTION_OPEN_DOCUMENT_TREE로 생성한 URI인 경우 후처리
            uriId = paths.get(paths.size() - 2);
        } else if (DocumentsContract.isDocumentUri(context, sdCardUri)) {
            uriId = DocumentsContract.getDocumentId(sdCardUri);
        } else if (paths != null && paths.size() >= 2 && "tree".equals(paths.get(0))) {
            // A tree URI that is neither a children listing nor a document URI gives its tree
            // document id. Any other URI leaves the id null.
            uriId = DocumentsContract.getTreeDocumentId(sdCardUri);
        }

        if (uriId == null)
            return null;

        // uri id 예시 : "/mnt/sdcard:Android" 또는 "primary:Android"
        String[] splitArray = uriId.split(":");
        // split drops trailing empty strings, so "primary:" gives one element. Only an id made of
        // colons alone gives zero.
        if (splitArray.length < 1){
            SDKLogger.log(TAG, "fail to make path from uri: " + uriId + "(" + splitArray.length + ")");
            return null;
        }

        // The volume name is compared case-insensitively.
        if (!"primary".equalsIgnoreCase(splitArray[0]))
            return null; // primary 저장소만 대상으로 한다.


        StringBuilder dirs = new StringBuilder();
        // Every further colon-separated part becomes a path segment. "primary:Android" gives
        // <external storage>/Android, "primary:a:b" gives .../a/b, and "primary:" gives the
        // storage root itself.
        for(int i = 1; i < splitArray.length; ++ i) {
            dirs.append("/");
            dirs.append(splitArray[i]);
        }

        return Environment.getExternalStorageDirectory() + dirs.toString();
    }

    /**
     * 입력받은 경로가 Uri에 해당하는 경로에 포함되는지 여부를 반환한다.
     * @param context
     * @param aPath 검사를 할 경로
     * @param testUri 기준이 되는 경로에 해당하는 Uri
     * @return aPath가 testUri에 해당하는 경로로 시작하는 경우 true, 그렇지 않으면 false
     *         파라미터 에러 또는 Uri로 검색되는 경로가 없는 경우 false
     */
    public static boolean isUriUnderPath(Context context, String aPath, Uri testUri) {
        if (context == null || testUri == null)
            return false;
        String testPath = getPathFromUri(context, testUri);
        if (testPath == null) {
            return false;
        }

        return isChildPath(aPath, testPath);
    }

    /**
     * 입력받은 경로가 대상이 되는 경로에 포함되는지 여부를 반환한다.
     * @param aPath 검사를 할 경로
     * @param testPath 기준이 되는 경로
     * @return aPath가 testPath로 시작하는 경우 true, 그렇지 않으면 false
     *         파라미터 에러 또는 존재하지 않는 경로에 대해서는 false
     */
    public static boolean isChildPath(String aPath, String testPath)
    {
       // Whitespace-only paths count as blank. Both paths must exist, since their canonical forms
       // are compared.
       if(isBlank(aPath) || isBlank(testPath))
          return false;

       File aPathFile = new File(aPath);
       if(!aPathFile.exists())
           return false;

       File testPathFile = new File(testPath);
       if(!testPathFile.exists())
           return false;

       try
       {
          String aNewPath = aPathFile.getCanonicalPath();
          if(0 == aNewPath.length()) { return false; }
          // Only the root canonical path ends with a slash. Trimming it leaves an empty string,
          // which no non-empty base path prefixes.
          if(aNewPath.endsWith("/")) {
             aNewPath = aNewPath.substring(0, aNewPath.length() - 1);
          }

          String tNewPath = testPathFile.getCanonicalPath();
          if(0 == tNewPath.length()) { return false; }

           // This is a plain string prefix test. Equal paths match, and so does a sibling sharing
           // the prefix, e.g. /x/Download2 against /x/Download.
           return aNewPath.startsWith(tNewPath);
       } catch (IOException e)
       {
          // An IOException from canonicalisation falls through to false.
          e.printStackTrace();
       }

       return false;
    } /* end of isChildPath */

    /**
     * True only for paths strictly below a download directory; the directory itself is excluded.
     * It uses the same string prefix test as isChildPath.
     */
    public static boolean isInsideDownloadDir(String aPath)
    {
        if (isBlank(aPath))
            return false;

        File aPathFile = new File(aPath);
        if(!aPathFile.exists())
            return false;

        try
        {
            aPath = aPathFile.getCanonicalPath();
            if(0 == aPath.length()) { return false; }

            for( String downloadDir : DOWNLOAD_DIRS) {
                // Each comparison is logged, so one call can write up to four log lines.
                SDKLogger.log(TAG, aPath + " : " + downloadDir);
                if (!aPath.equals(downloadDir) && aPath.startsWith(downloadDir)) {

                    return true;
                }
            }
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns false whenever getPathFromUri cannot map the URI.
     */
    public static boolean isUriInsideDownloadDir(Context context, Uri testUri) {
        if (context == null || testUri == null)
            return false;
        String testPath = getPathFromUri(context, testUri);
        if (testPath == null) {
            return false;
        }

        return isInsideDownloadDir(testPath);
    }

    public static boolean isUriDownloadDir(Context context, Uri testUri) {
        if (context == null || testUri == null)
            return false;
        String testPath = getPathFromUri(context, testUri);
        if (testPath == null) {
            return false;
        }

        return isDownloadDir(testPath);
    }

    public static boolean isDownloadDir(String aPath)
    {
        if(isBlank(aPath))
            return false;

        File aPathFile = new File(aPath);
        if(!aPathFile.exists())
            return false;

        try
        {
            aPath = aPathFile.getCanonicalPath();
            if(0 == aPath.length()) { return false; }

            // The trailing slash is removed so the exact comparison matches the entries, which
            // carry none.
            if(aPath.endsWith("/")) {
                aPath = aPath.substring(0, aPath.length() - 1);
            }

            for( String downloadDir : DOWNLOAD_DIRS) {
                SDKLogger.log(TAG, aPath + " : " + downloadDir);
                if (aPath.equals(downloadDir))
                    return true;
            }
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * uri must not be null. getPathFromUri checks this before calling.
     */
    public static boolean isExternalStorageUri(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * Unlike isInsideDownloadDir, this also accepts the download directory itself.
     */
    public static boolean isInDownloadDir(String aPath)
    {
        if (isBlank(aPath))
            return false;

        File aPathFile = new File(aPath);
        if(!aPathFile.exists())
            return false;

        try
        {
            aPath = aPathFile.getCanonicalPath();
            if(0 == aPath.length()) { return false; }

            for( String downloadDir : DOWNLOAD_DIRS) {
                SDKLogger.log(TAG, "[isInDownloadDir] " + aPath + " : " + downloadDir);
                if (aPath.startsWith(downloadDir))
                {
                    return true;
                }
            }
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return false;
    }

    @SuppressLint("SdCardPath")
    public static boolean isParentOfDownloadDir(String inputFilePath) {
        if (isBlank(inputFilePath))
            return false;

        File aPathFile = new File(inputFilePath);
        if(!aPathFile.exists())
            return false;

        SDKLogger.log(TAG, "[isParentOfDownloadDir] inputFilePath : " + inputFilePath);
        // Holds the download directory, the storage roots above it and the filesystem root. A path
        // matches only by exact equality with one of them.
        String[] parentDownloadDir = new String[] {   Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                    , "/sdcard"
                    , "/storage/emulated/0"
                    , "/storage/emulated/legacy"
                    , "/"
            };
        try {
            String aPath = aPathFile.getCanonicalPath();
            // The bound must equal the length of the array above.
            for (int i = 0; i < 5; i++) {
                if (aPath.equals(parentDownloadDir[i]))
                    return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isUriParentOfDownloadDir(Context context, Uri testUri) {
        if (context == null || testUri == null)
            return false;
        String testPath = getPathFromUri(context, testUri);
        if (testPath == null) {
            return false;
        }

        return isParentOfDownloadDir(testPath);
    }

}
