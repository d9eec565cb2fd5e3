/*
 * Loads the privacy rule file into a PrivacyTree through Gson. Three files in app storage are
 * involved: a newly delivered file is first renamed over the rule file, the rule file is then
 * copied to a current copy, and only that copy is read. If no copy can be loaded, parse fetches
 * rules once through AppAnalysis and tries again. The context and the parsed tree are static: file
 * access uses the context from the latest getInstance call, and every caller shares the tree.
 */
package com.telsarix.v3esandroid.personaladviser;

import streamutil.StreamUtils;

import filecontent.FileContentLoader;

import android.content.Context;

import com.telsarix.v3esandroid.personaladviser.rulemodel.operation;
import com.telsarix.v3esandroid.personaladviser.rulemodel.operationDeserializer;
import com.telsarix.v3esandroid.personaladviser.rulemodel.operationSerializer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class RuleParser {


    private static RuleParser instance = null;
    private static PrivacyTree mTree;
    private static Context mCtx = null;

    /**
     * Returns true when the current copy must be rebuilt. A new file renamed over the rule file
     * gives true. A new file that could not be moved, or an old rule file that could not be
     * deleted, gives false and the old copy stays. No new file but an existing current copy gives
     * false, and neither file gives true.
     */
    private boolean doesNeedToUpdate() {
        boolean bNeedToUpdate = true;
        File newRuleFile = new File(mCtx.getFilesDir(), PersonalAdviserConst.NewFile);
        File curRuleFile = new File(mCtx.getFilesDir(), PersonalAdviserConst.Cur_RuleFile);

        if (newRuleFile.exists()) {
            File ruleFile = new File(mCtx.getFilesDir(), PersonalAdviserConst.RuleFile);

            if (!ruleFile.exists() || ruleFile.delete()) {
                bNeedToUpdate = newRuleFile.renameTo(ruleFile);
            } else {
                bNeedToUpdate = false;

            }
        } else if (curRuleFile.exists()) {
            bNeedToUpdate = false;
        }

        return bNeedToUpdate;
    }

    /**
     * Each call replaces the static context, even when the instance already exists.
     */
    public static RuleParser getInstance(Context context){
        mCtx = context;
        if(instance == null) {
            instance = new RuleParser();
        }
        return instance;
    }

    private InputStream getStrFromFile(){
        InputStream iStream = null;
        File ruleFile = new File(mCtx.getFilesDir(), PersonalAdviserConst.RuleFile);
        File curRuleFile = new File(mCtx.getFilesDir(), PersonalAdviserConst.Cur_RuleFile);
        // When there is no rule file either, opening it throws FileNotFoundException, which is
        // handled below like any other copy failure.
        boolean bNeedToUpdate = doesNeedToUpdate();
        if(bNeedToUpdate) {
            // Delete the current rule file and replace it with a copy of the rule file
            if(curRuleFile.exists()) {
                curRuleFile.delete();
            }

            FileInputStream fs = null;
            FileOutputStream fos = null;
            try {
                fs = new FileInputStream(ruleFile);
                fos = new FileOutputStream(curRuleFile);

                // A failed copy is swallowed and the partial current copy is removed, so the load
                // below fails and yields null and the copy is rebuilt on the next attempt.
                StreamUtils.copy(fs, fos);
                // Keeps the copy's modification time equal to the rule file's.
                curRuleFile.setLastModified(ruleFile.lastModified());
            } catch (IOException ignored) {
                curRuleFile.delete();
            } finally {
                try {
                    if (fs != null) {
                        fs.close();
                    }
                } catch (IOException ignore) {
                }
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException ignore) {
                }
            }
        }

        // Reads the whole current copy into memory. The method returns null when loading fails.
        FileContentLoader.LoadResult result = new FileContentLoader.LoadResult();
        if (FileContentLoader.load(mCtx, PersonalAdviserConst.Cur_RuleFile, result)) {
            iStream = new ByteArrayInputStream(result.data);
        }

        return iStream;
    }

    /**
     * Null until a parse completes, and shared by every caller.
     */
    public PrivacyTree getPrivacyTree(){
        return mTree;
    }

    public int parse() throws JsonSyntaxException, JsonIOException, IOException {
        InputStream iStream = getStrFromFile();

        // Retries exactly once after patching the rules. A result of -1 means no rule file could
        // be loaded even after the patch.
        if(iStream == null){
            //Rule file가 존재하지 않음. 룰 패치 후 다시 읽음
            AppAnalysis.getInstance(mCtx).patchPrivacyRule(mCtx);
            iStream = getStrFromFile();
            if(iStream == null) {
                return -1;
            }
        }

        GsonBuilder builder = new GsonBuilder();
        // Both adapters are registered for operation. Pretty printing only affects serialized
        // output.
        builder.registerTypeAdapter(operation.class, new operationSerializer());
        builder.registerTypeAdapter(operation.class, new operationDeserializer());
        builder.setPrettyPrinting();
        Gson gson = builder.create();

        // Returns 0 once fromJson completes. Malformed JSON throws JsonSyntaxException to the
        // caller instead.
        mTree = gson.fromJson(new InputStreamReader(iStream, StandardCharsets.UTF_8.name()), PrivacyTree.class);

        return 0;
    }
}
