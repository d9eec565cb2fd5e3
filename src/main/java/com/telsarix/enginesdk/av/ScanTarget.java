/*
 * Describes one scan request aimed at either a content URI or a file path, built through the
 * nested Builder, which also carries the request options of its parent builder. The constructor
 * uses the URI when one is set and otherwise the path. For a path it asks the package manager
 * whether the file is the APK of an installed app, and fills pkgName and installed from the
 * answer. For URI targets, openUri must run before getFd returns a usable descriptor, because fd
 * stays -1 until an open succeeds.
 */
package com.telsarix.enginesdk.av;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelFileDescriptor;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telsarix.enginesdk.FileUtils;

/**
 * 특정 위치에 대한 Scan 요청을 위해 사용
 */
public class ScanTarget extends ScanRequest2 {
	boolean          installed   = false;
	String           pkgName;
	String           path;
	Uri              uri;
	int              fd          = -1;

	private ScanTarget(Builder builder) {
		super(builder);
		// The URI is checked first, so a builder given both a URI and a path produces a URI target
		// and ignores the path.
		if(builder.targetUri != null) {
			// URI target
			scanMode = 2;
			uri = builder.targetUri;
		} else if(builder.targetPath != null) {
			// file path target
			scanMode = 1;

			path = builder.targetPath;
			if(!FileUtils.isEmpty(path)) {
				pkgName = resolvePackageName(builder);

				if(pkgName != null)
					installed = true;
			}
		}
	}
	/**
	 * Leaves every field at its default: no target, installed false and fd -1.
	 */
	ScanTarget(){}

	// Returns the package name when the target path is the APK of an installed app
	private static String resolvePackageName(Builder builder) {
		Context context = builder.getContext();
		try {
			// Reads the package name from the archive, then looks that name up among installed
			// packages. The name is returned only when the installed app's sourceDir equals this
			// path exactly, so a copy of an installed app's APK stored elsewhere yields null. Any
			// exception, including a failed lookup for an uninstalled package, also yields null.
			PackageInfo pkgInfo = context.getPackageManager().getPackageArchiveInfo(builder.targetPath, 8192);
			if(pkgInfo == null) return null;
			pkgInfo = context.getPackageManager().getPackageInfo(pkgInfo.packageName, 8192);
			if(pkgInfo == null) return null;
			if(builder.targetPath.equals(pkgInfo.applicationInfo.sourceDir))
				return pkgInfo.packageName;
		} catch(Exception ignored) { }
		return null;
	}
	public boolean isInstalled() {
		return installed;
	}
	/**
	 * Throws IllegalStateException when no URI is set. Returns false when there is no context or
	 * resolver, when the open fails or throws, or when the descriptor is negative.
	 */
	@TargetApi(Build.VERSION_CODES.Q)
	public boolean openUri() {
		if(uri == null)
			throw new IllegalStateException("target URI can not be null.");
		ParcelFileDescriptor pfd = null;
		try {
			if(context == null) 
				return false;
			ContentResolver cr = context.getContentResolver();
			if (cr == null)
				return false;
			pfd = cr.openFileDescriptor(uri, "r");
			if(pfd == null)
				return false;
			// detachFd hands the raw descriptor over, so the close in the finally block releases
			// only the wrapper and leaves fd open for callers of getFd.
			int nFD = pfd.detachFd();
			fd = nFD;
			if(nFD >= 0) {
				return true;
			}
		}
		catch (Throwable ignored) {}
		finally{
			try {
				if(pfd != null) pfd.close();
			}
			catch (Throwable ignored) {}
		}
		return false;
	}

	@Override
	public String toString() {
		return "target uri: " + uri + ", target path: " + path + ", application pkgName: " + pkgName + ", application installed: " + installed + ", " + super.toString();
	}
	public int getFd() {
		return fd;
	}
	public String getPkgName() {
		return pkgName;
	}

	public String getPath() {
		return path;
	}

	public Uri getUri() {
		return uri;
	}

	public static class Builder extends ScanRequestBuilder {
		private String targetPath = null;
		private Uri targetUri = null;

		public Builder(@NonNull Context context) {
			super(context);
		}
		@Override
		public ScanTarget build() throws IllegalStateException {
			// A target needs a non-empty path or a URI; with neither set, build throws.
			if(FileUtils.isEmpty(targetPath) && targetUri == null) 
				throw new IllegalStateException("Scan Target has not been determined.");
			
			return new ScanTarget(this);
		}

		public String getTargetPath() {
			return targetPath;
		}

		/**
		 * These overrides forward to the parent builder and return this Builder, so a chain keeps
		 * the subtype and can end in a build that returns ScanTarget.
		 */
		@Override
		public Builder setCloudExtraOn(boolean on) {
			super.setCloudExtraOn(on);
			return this;
		}

		@Override
		public Builder setCloudScanType(int cloudScanType){
			super.setCloudScanType(cloudScanType);
			return this;
		}
		@Override
		public Builder setHandler(@Nullable Handler handler) {
			super.setHandler(handler);
			return this;
		}

		@Override
		public Builder setMultiDexScanOn(boolean scanOn) {
			super.setMultiDexScanOn(scanOn);
			return this;
		}

		@Override
		public Builder setOriginalRequestor(String originalRequestor) {
			super.setOriginalRequestor(originalRequestor);
			return this;
		}

		@Override
		public Builder setRScan(boolean rscan) {
			super.setRScan(rscan);
			return this;
		}

		@Override
		public Builder setScanScope(@IntRange(from = 1L, to = 3L) int scanScope) {
			super.setScanScope(scanScope);
			return this;
		}

		/**
		 * An empty path is rejected here, so a stored path is never empty; whether the file exists
		 * is not checked.
		 */
		public Builder setTargetPath(@NonNull String targetPath) {
			if(FileUtils.isEmpty(targetPath) )
				throw new IllegalStateException("Scan Target has not been determined.");
			
			this.targetPath = targetPath;
			return this;
		}
		
		@TargetApi(Build.VERSION_CODES.Q)
		public Builder setTargetUri(@NonNull Uri targetUri) {
			if(FileUtils.isEmpty(targetUri.toString()) )
				throw new IllegalStateException("Scan Target Uri has not been determined.");

			this.targetUri = targetUri;
			return this;
		}
	}
}
