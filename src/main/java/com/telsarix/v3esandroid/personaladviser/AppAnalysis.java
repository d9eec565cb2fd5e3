/*
 * Holds a privacy rule tree and tests each app it is given against that tree. It builds two maps:
 * package name to matched category names, and category name to matching packages. parseRule loads
 * the tree through RuleParser once, and loads it again only while an update file exists in the
 * app's files directory. analysis(Context, ApplicationInfo) collects the app's requested
 * permissions, device-admin receiver permissions and required features into a scratch set, then
 * walks each category's operation tree. Leaves test that set or whether named activities resolve
 * in the package, and inner nodes combine their children's bits with "or" or "and". Results build
 * up across calls until clearResult.
 */
package com.telsarix.v3esandroid.personaladviser;

import android.app.admin.DeviceAdminReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.telsarix.v3esandroid.personaladviser.rulemodel.category;
import com.telsarix.v3esandroid.personaladviser.rulemodel.operation;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class AppAnalysis {
    /**
     * The single shared instance, created on the first getInstance call.
     */
    private static AppAnalysis mInstance = null;
    /**
     * Used by analysisInstalledApps to skip this app itself; it is the empty string when no
     * ApplicationInfo was available.
     */
    private static String myPkgName;
    /**
     * Shared flag that AnalysisAsyncTask clears once the rules have parsed.
     */
    public static boolean needToUpdate = false;

    private HashMap<String, ArrayList<String>> mCategoryInfo;
    private HashMap<String, ArrayList<String>> mApplicationInfo;

    /**
     * The only key used in mTree.
     */
    private final static String PrivacyTree = "tree";
    private HashMap<String, PrivacyTree> mTree;
    /**
     * Scratch set rebuilt for each app by setPermissionInfo, so it is valid only during that app's
     * analysis.
     */
    private HashSet<String> mPermissionSet;

    private AppAnalysis() {
        mCategoryInfo = new HashMap<>();
        mApplicationInfo = new HashMap<>();
        mTree = new HashMap<>();
        mPermissionSet = new HashSet<>();
    }

    /**
     * Evaluates a list of operations and returns the bit of the last one, or -1 for an empty list.
     * Each leaf stores its result with setBits, so the parent can later combine its children with
     * checkOperationBit. A leaf whose base is neither "1" nor "2" stores nothing and keeps
     * check_bit from the op before it.
     */
    private int analysis(Context ctx, String PkgName, ArrayList<operation> array) {
        boolean do_check_bit = false;
        int check_bit = -1;

        for (operation op : array) {
            do_check_bit = false;
            if (op.getItem() == null) {
                // if there is no items for check, then execute recursively
                ArrayList<operation> subOperations = op.getOperation();
                // The recursion stores a bit in each child before this op combines them.
                check_bit = analysis(ctx, PkgName, subOperations);

                // The sub-layer is combined only when the first sub-operation holds a real result.
                if (subOperations.get(0).getBits() != -1) {
                    // the sub-layer has been evaluated, so its bits are combined below
                    do_check_bit = true;
                }
            }

            if (op.getItem() != null) {
                if (op.getBase().equals("1")) {
                    // Base "1" checks permission and feature names in the scratch set; base "2"
                    // checks whether activities resolve in the package.
                    check_bit = getResultWithOperation(mPermissionSet, op.getItem(), op.getName());
                    op.setBits(check_bit);
                } else if (op.getBase().equals("2")) {
                    check_bit = getResultWithOperation(ctx, PkgName, op.getItem(), op.getName());
                    op.setBits(check_bit);
                }
            }

            // do_check_bit applies only to the current op of this list.
            if (do_check_bit) {
                // Combines the children's stored bits using this op's own "or" or "and".
                check_bit = checkOperationBit(op.getOperation(), op.getName());
                op.setBits(check_bit);
            }
        }

        return check_bit;
    }

    /**
     * Returns 1 or 0, or -1 for an unknown operator. "or" stops at the first activity that
     * resolves and "and" stops at the first one that does not; an empty item list gives 0 for "or"
     * and 1 for "and".
     */
    private int getResultWithOperation(Context ctx, String txt_pkg_name, ArrayList<String> items, String operation) {
        if (operation.equals("or")) {
            int result = 0;
            for (String txt_act_name : items) {
                result |= queryActivityInPkg(ctx, txt_pkg_name, txt_act_name) ? 1 : 0;
                if (result == 1)
                    break;
            }
            return result;
        }

        if (operation.equals("and")) {
            int result = 1;
            for (String txt_act_name : items) {
                result &= queryActivityInPkg(ctx, txt_pkg_name, txt_act_name) ? 1 : 0;
                if (result == 0)
                    break;
            }
            return result;
        }
        return -1;
    }

    /**
     * Same logic as the activity variant, but each item is tested by membership in the given set.
     */
    private int getResultWithOperation(HashSet<String> set, ArrayList<String> items, String operation) {
        if (operation.equals("or")) {
            int result = 0;
            for (String txt_act_name : items) {
                result |= set.contains(txt_act_name) ? 1 : 0;
                if (result == 1)
                    break;
            }
            return result;
        }

        if (operation.equals("and")) {
            int result = 1;
            for (String txt_act_name : items) {
                result &= set.contains(txt_act_name) ? 1 : 0;
                if (result == 0)
                    break;
            }
            return result;
        }

        return -1;
    }

    /**
     * Needs parseRule to have stored the tree first, because mTree.get returns null otherwise. Any
     * app with the FLAG_SYSTEM bit set is ignored.
     */
    public void analysis(Context ctx, ApplicationInfo app_info) {

        if ((app_info.flags & ApplicationInfo.FLAG_SYSTEM) > 0) return; //exclude system app

        setPermissionInfo(ctx, app_info.packageName);

        // An existing entry for the package is reused, so analyzing the same app again before
        // clearResult appends its category names a second time.
        ArrayList<String> AnalysisResult = mApplicationInfo.get(app_info.packageName);
        if (AnalysisResult == null)
            AnalysisResult = new ArrayList<>();

        for (category c : mTree.get(PrivacyTree).getCategory()) {
            ArrayList<String> pkg_set = mCategoryInfo.get(c.getName());

            // A category counts only when its operations give exactly 1; both 0 and -1 are treated
            // as no match.
            if (analysis(ctx, app_info.packageName, c.getOperation()) == 1) {
                if (pkg_set == null) {
                    pkg_set = new ArrayList<>();
                }

                pkg_set.add(app_info.packageName);
                mCategoryInfo.put(c.getName(), pkg_set);    // 카테고리별로 해당 되는 App list 저장
                AnalysisResult.add(c.getName());

            }
        }
        // Only apps with at least one matched category get an entry, so the map size equals the
        // number of flagged apps.
        if (AnalysisResult.size() > 0) {
            mApplicationInfo.put(app_info.packageName, AnalysisResult);
        }
    }

    /**
     * The start value is the identity for the operator: 0 for "or" and 1 for "and". Any other
     * operator returns 1 unchanged. A child bit of -1 makes an "or" result -1 (0 | -1), but leaves
     * an "and" result of 1 unchanged (1 & -1 = 1).
     */
    private int checkOperationBit(ArrayList<operation> ops, String operation) {
        int bit = operation.equals("or") ? 0 : 1;
        for (operation op : ops) {

            if (operation.equals("or")) {
                bit |= op.getBits();
                continue;
            }

            if (operation.equals("and")) {
                bit &= op.getBits();
            }
        }
        return bit;
    }

    /**
     * True when the update file named by PersonalAdviserConst.NewFile exists in the files
     * directory; a directory that cannot be listed counts as no update.
     */
    private boolean doHaveUpdates(Context context) {
        boolean ret = false;
        File[] files = context.getFilesDir().listFiles();
        if (files == null) return false;
        for (File file : files) {
            if (file.getName().equals(PersonalAdviserConst.NewFile)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    public static AppAnalysis getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new AppAnalysis();
            ApplicationInfo aInfo = ctx.getApplicationInfo();
            // Stores the package name in the static field through the new instance.
            mInstance.myPkgName = (aInfo == null) ? "" : aInfo.packageName;
        }

        return mInstance;
    }

    /**
     * Builds an explicit intent for the package and activity name, and reports whether the package
     * manager resolves at least one activity for it.
     */
    private boolean queryActivityInPkg(Context ctx, String txt_pkg_name, String txt_act_name) {
        PackageManager pm = ctx.getPackageManager();
        Intent intent = new Intent();
        ComponentName cn = new ComponentName(txt_pkg_name, txt_act_name);

        intent.setComponent(cn);

        List<ResolveInfo> ri = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return !ri.isEmpty();
    }

    private void setPermissionInfo(Context ctx, String pkg_name) {
        // Cleared first so that names from the previous app never leak into this one; if the
        // package is not found, the set is left empty or partly filled.
        mPermissionSet.clear();
        PackageManager pm = ctx.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(pkg_name, PackageManager.GET_PERMISSIONS);

            if (packageInfo.requestedPermissions != null) {
                Collections.addAll(mPermissionSet, packageInfo.requestedPermissions);
            }

            // Device Admin 수신자의 권한도 분석 대상에 추가
            Intent intent = new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED);
            // Lists device-admin receivers across the whole device and keeps only the permission
            // declared by this package's receivers. That permission may be null, which a HashSet
            // accepts.
            List<ResolveInfo> resolveInfos = pm.queryBroadcastReceivers(intent, 0);
            for (ResolveInfo resolveInfo : resolveInfos) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                if (activityInfo.packageName.equals(pkg_name)) {
                    mPermissionSet.add(activityInfo.permission);
                }
            }

            // A second lookup fetches required features, whose names go into the same set so rules
            // can test them like permissions.
            packageInfo = pm.getPackageInfo(pkg_name, PackageManager.GET_CONFIGURATIONS);
            FeatureInfo[] features = packageInfo.reqFeatures;
            if (features != null) {
                for (int i = 0; i < features.length; i++) {
                    if (features[i].name != null) {
                        mPermissionSet.add(features[i].name);
                    }
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    /**
     * Synchronous version of the task's loop. It skips apps whose flags equal exactly FLAG_SYSTEM,
     * and this app itself. Any exception ends the loop without a signal and keeps the results
     * gathered so far.
     */
    public void analysisInstalledApps(Context ctx) {

        PackageManager pm = ctx.getPackageManager();
        try {
            List<ApplicationInfo> app_list = pm.getInstalledApplications(PackageManager.MATCH_UNINSTALLED_PACKAGES);
            clearResult();
            for (ApplicationInfo app_info : app_list) {
                if (app_info.flags == ApplicationInfo.FLAG_SYSTEM || app_info.packageName.equals(myPkgName))
                    continue;   //exclude system app

                analysis(ctx, app_info);
            }
        } catch (Exception e) {
            return;
        }
    }

    public void clearResult() {
        // Only the result maps are cleared; the loaded rule tree stays.
        mApplicationInfo.clear();
        mCategoryInfo.clear();
    }

    public HashMap<String, ArrayList<String>> getAppplicationInfo() {
        // Returns the live map, so callers see later analysis and clearResult calls.
        return mApplicationInfo;
    }

    public HashMap<String, ArrayList<String>> getCategoryInfo() {
        return mCategoryInfo;
    }

    public PrivacyTree getPrivacyTree() {
        return mTree.get(PrivacyTree);
    }

    /**
     * Returns 0 on success or when no reparse is needed, RuleParser's own nonzero code, or -1 for
     * a missing file, -2 for bad JSON syntax, -3 for a JSON I/O error, -5 for other I/O errors and
     * -4 for anything else.
     */
    public int parseRule(Context ctx) {
        // Reparses only when no tree is loaded yet or when an update file exists.
        if (mTree.get(PrivacyTree) != null && !doHaveUpdates(ctx)) {
            return 0;
        }
        RuleParser rp = RuleParser.getInstance(ctx);
        int result = 0;
        try {
            result = rp.parse();
            if (result != 0) return result;
            // The tree is replaced only after a successful parse, so a failed parse keeps the
            // previous tree.
            setPrivacyTree(rp.getPrivacyTree());
        } catch (FileNotFoundException e) {
            return -1;
        } catch (JsonSyntaxException e) {
            return -2;
        } catch (JsonIOException e) {
            return -3;
        } catch (IOException e) {
            return -5;
        } catch (Exception e) {
            return -4;
        }
        return result;
    }

    /**
     * Copies the bundled rule asset into the files directory under the update file name.
     * doHaveUpdates then sees that file, so the next parseRule call reloads the rules.
     */
    public void patchPrivacyRule(Context ctx) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = ctx.getAssets().open(PersonalAdviserConst.RuleFile);
            out = new FileOutputStream(new File(ctx.getFilesDir(), PersonalAdviserConst.NewFile));
            byte[] buf = new byte[in.available()];
            in.read(buf);
            out.write(buf);
            in.close();
        } catch (Exception e) {
            // a partial copy must not be taken for a rule update
            if (out != null) {
                new File(ctx.getFilesDir(), PersonalAdviserConst.NewFile).delete();
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {

                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {

                }
            }
        }
    }

    public void setPrivacyTree(PrivacyTree t) {
        mTree.put(PrivacyTree, t);
    }
}
