/*
 * Learns the runtime names of fields by planting a distinct sentinel in each field of a fresh
 * instance and matching the values back through reflection, and learns method names from
 * NumericConstants.Index annotations on an anonymous UpdateConfig. Classes are handled in the
 * order AuthElement, AuthResult, UpdateConfig, UpdateResult, CallbackInfo, and every name goes
 * into ST.n at a fixed index. Each index can be written only once, so the whole pass succeeds at
 * most once per table.
 */
package com.telsarix.enginesdk.up;

import com.telsarix.enginesdk.DefaultUpdateElement;
import com.telsarix.enginesdk.FileUtils;
import com.telsarix.enginesdk.NumericConstants;
import com.telsarix.enginesdk.ST;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Fills the symbol table with the runtime names of the classes, fields and
 * methods that the native engine accesses.
 */
public class SymbolChecker {
	/**
	 * Failures inside each field loop, including a duplicate index, are rethrown as
	 * InstantiationException naming the class; the registerSymbol calls outside those loops, for
	 * class names and annotated methods, throw IllegalStateException or IllegalArgumentException
	 * directly. A failure part way leaves the indices written so far in place.
	 */
	public static void checkSymbols() throws InstantiationException {
		registerSymbol(106, AuthElement.class.getName());
		AuthElement authElement = new AuthElement();
		authElement.licenseNum = FileUtils.randomString(10);
		authElement.profileDirPath = FileUtils.randomString(10);
		// abi, already set from the native version call, is replaced by a planted string so the
		// reference test below can match it.
		authElement.abi = FileUtils.randomString(10);
		authElement.countryCode2 = 104;
		authElement.timeOutValue = 105L;
		try {
			Field[] fields = AuthElement.class.getDeclaredFields();
			for (Field field : fields) {
				field.setAccessible(true);
				Object value = field.get(authElement);
				// Strings are matched by reference against the planted objects, numbers by boxed
				// equals. Fields that match nothing are skipped, such as the static
				// DEFAULT_COUNTRY_CODE (82) and the null originalRequestor2.
				if (value == authElement.licenseNum) {
					registerSymbol(107, field.getName());
				} else if (value == authElement.profileDirPath) {
					registerSymbol(108, field.getName());
				} else if (value == authElement.abi) {
					registerSymbol(111, field.getName());
				} else if (Integer.valueOf(authElement.countryCode2).equals(value)) {
					registerSymbol(110, field.getName());
				} else if (Long.valueOf(authElement.timeOutValue).equals(value)) {
					registerSymbol(109, field.getName());
				}
			}
		} catch (Throwable ex) {
			throw new InstantiationException("Cannot get symbol of AuthElement, " + ex.toString());
		}
		registerSymbol(112, AuthResult.class.getName());
		AuthResult authResult = new AuthResult();
		// The int sentinels 100 to 110 all differ; serverResponsePeriod is the only boolean field,
		// so matching Boolean false finds it, and the static String DATE_PATTERN matches nothing.
		authResult.authRet			= 100;
		authResult.remainDays		= 101;
		authResult.profileDirPath	= FileUtils.randomString(10);
		authResult.suarezRet		= 102;
		authResult.serverResponsePeriod	= false;
		authResult.httpStatusCode			= 103;
		authResult.curlErrorCode			= 104;
		authResult.licenseVersion			= 105;
		authResult.payType					= 106;
		authResult.autoPay					= 107;
		authResult.needUserInfo			= 108;
		authResult.alarmLevel				= 109;
		authResult.restrictDays			= 110;
		authResult.expireDate				= FileUtils.randomString(8);
		try {
			Field[] fields = AuthResult.class.getDeclaredFields();
			for (Field field : fields) {
				field.setAccessible(true);
				Object value = field.get(authResult);
				if (Integer.valueOf(authResult.authRet).equals(value)) {
					registerSymbol(113, field.getName());
				} else if (Integer.valueOf(authResult.remainDays).equals(value)) {
					registerSymbol(114, field.getName());
				} else if (value == authResult.profileDirPath) {
					registerSymbol(115, field.getName());
				} else if (Integer.valueOf(authResult.suarezRet).equals(value)) {
					registerSymbol(134, field.getName());
				} else if (Boolean.valueOf(authResult.serverResponsePeriod).equals(value)) {
					registerSymbol(186, field.getName());
				} else if (Integer.valueOf(authResult.httpStatusCode).equals(value)) {
					registerSymbol(226, field.getName());
				} else if (Integer.valueOf(authResult.curlErrorCode).equals(value)) {
					registerSymbol(227, field.getName());
				} else if (Integer.valueOf(authResult.licenseVersion).equals(value)) {
					registerSymbol(231, field.getName());
				} else if (Integer.valueOf(authResult.payType).equals(value)) {
					registerSymbol(232, field.getName());
				} else if (Integer.valueOf(authResult.autoPay).equals(value)) {
					registerSymbol(233, field.getName());
				} else if (Integer.valueOf(authResult.needUserInfo).equals(value)) {
					registerSymbol(234, field.getName());
				} else if (Integer.valueOf(authResult.alarmLevel).equals(value)) {
					registerSymbol(235, field.getName());
				} else if (Integer.valueOf(authResult.restrictDays).equals(value)) {
					registerSymbol(236, field.getName());
				} else if (value == authResult.expireDate) {
					registerSymbol(243, field.getName());
				}
			}
		} catch (Throwable ex) {
			throw new InstantiationException("Cannot get symbol of AuthResult, " + ex.toString());
		}
		registerSymbol(53, UpdateConfig.class.getName());
		// This subclass declares the annotated methods that the method loop reads; its bodies only
		// return placeholders.
		UpdateConfig updateConfig = new UpdateConfig() {
			@NumericConstants.Index(index = 131)
			@Override
			public int getServerSelect() {
				return 1;
			}

			@NumericConstants.Index(index = 132)
			@Override
			public String getUpdateServerUrl() {
				return null;
			}

			@NumericConstants.Index(index = 193)
			@Override
			public boolean isIhltOn() {
				return false;
			}

			@NumericConstants.Index(index = 194)
			@Override
			public int getIhltTarget() {
				return 0;
			}

			@NumericConstants.Index(index = 55)
			@Override
			public int getCountryCode() {
				return 0;
			}

			@NumericConstants.Index(index = 56)
			@Override
			public String getAbi() {
				return null;
			}

			@NumericConstants.Index(index = 57)
			@Override
			public String getClientId() {
				return null;
			}

			@NumericConstants.Index(index = 58)
			@Override
			public int getSerialEncryption() {
				return 0;
			}

			@NumericConstants.Index(index = 105)
			@Override
			public boolean isStable() {
				return false;
			}

			@NumericConstants.Index(index = 119)
			@Override
			public boolean isIltOn() {
				return false;
			}

			@NumericConstants.Index(index = 120)
			@Override
			public boolean isEarlyAdopterSet() {
				return false;
			}

			@NumericConstants.Index(index = 59)
			@Override
			public String getShortName(int iModulID) {
				return null;
			}
		};
		// Each override except getShortName is called once and its result discarded.
		updateConfig.getCountryCode();
		updateConfig.getAbi();
		updateConfig.getClientId();
		updateConfig.getSerialEncryption();
		updateConfig.isStable();
		updateConfig.isIltOn();
		updateConfig.isEarlyAdopterSet();
		updateConfig.getServerSelect();
		updateConfig.getUpdateServerUrl();
		updateConfig.isIhltOn();
		updateConfig.getIhltTarget();
		// A fresh object, so the reference test below can find the field that holds it.
		updateConfig.context = new DefaultUpdateElement();
		try {
			// UpdateConfig.class rather than the anonymous class, because getDeclaredFields omits
			// inherited fields and context is declared here.
			Field[] fields = UpdateConfig.class.getDeclaredFields();
			for (Field field : fields) {
				field.setAccessible(true);
				Object value = field.get(updateConfig);
				if (value == updateConfig.context) {
					registerSymbol(54, field.getName());
				}
			}
		} catch (Throwable ex) {
			throw new InstantiationException("Cannot get symbol of UpdateElement, " + ex.toString());
		}
		// Method names of the anonymous UpdateConfig above, keyed by their annotated index
		Method[] methods = updateConfig.getClass().getDeclaredMethods();
		for (Method method : methods) {
			method.setAccessible(true);
			// Methods without the annotation return null and are skipped.
			NumericConstants.Index annotation = method.getAnnotation(NumericConstants.Index.class);
			if (annotation != null) {
				registerSymbol(annotation.index(), method.getName());
			}
		}
		registerSymbol(60, UpdateResult.class.getName());
		UpdateResult updateResult = new UpdateResult();
		updateResult.authResult			= 100;
		updateResult.authRet			= 101;
		updateResult.downloaded			= 102;
		updateResult.totalDownloaded		= 103;
		updateResult.copied				= 104;
		updateResult.totalCopied			= 105;
		updateResult.updatedFiles		= new String[]{FileUtils.randomString(10)};
		try {
			// authRet is searched among the superclass's declared fields and the other six among
			// UpdateResult's own, because getDeclaredFields omits inherited fields; the superclass
			// loop compares only against 101.
			Field[] fields = UpdateResult.class.getSuperclass().getDeclaredFields();
			for (Field field : fields) {
				field.setAccessible(true);
				Object value = field.get(updateResult);
				if (Integer.valueOf(updateResult.authRet).equals(value)) {
					registerSymbol(62, field.getName());
				}
			}
			fields = UpdateResult.class.getDeclaredFields();
			for (Field field : fields) {
				field.setAccessible(true);
				Object value = field.get(updateResult);
				if (Integer.valueOf(updateResult.authResult).equals(value)) {
					registerSymbol(61, field.getName());
				} else if (Integer.valueOf(updateResult.downloaded).equals(value)) {
					registerSymbol(63, field.getName());
				} else if (Integer.valueOf(updateResult.totalDownloaded).equals(value)) {
					registerSymbol(64, field.getName());
				} else if (Integer.valueOf(updateResult.copied).equals(value)) {
					registerSymbol(65, field.getName());
				} else if (Integer.valueOf(updateResult.totalCopied).equals(value)) {
					registerSymbol(66, field.getName());
				} else if (value == updateResult.updatedFiles) {
					registerSymbol(67, field.getName());
				}
			}
		} catch (Throwable ex) {
			throw new InstantiationException("Cannot get symbol of UpdateResult, " + ex.toString());
		}
		registerSymbol(68, CallbackInfo.class.getName());
		CallbackInfo callbackInfo = new CallbackInfo();
		// The sentinels 100 to 103 differ, so each of the four int fields maps to one index.
		callbackInfo.type			= 100;
		callbackInfo.percent			= 101;
		callbackInfo.state			= 102;
		callbackInfo.detail			= 103;
		try {
			Field[] fields = CallbackInfo.class.getDeclaredFields();
			for (Field field : fields) {
				field.setAccessible(true);
				Object value = field.get(callbackInfo);
				if (Integer.valueOf(callbackInfo.type).equals(value)) {
					registerSymbol(69, field.getName());
				} else if (Integer.valueOf(callbackInfo.percent).equals(value)) {
					registerSymbol(70, field.getName());
				} else if (Integer.valueOf(callbackInfo.state).equals(value)) {
					registerSymbol(71, field.getName());
				} else if (Integer.valueOf(callbackInfo.detail).equals(value)) {
					registerSymbol(72, field.getName());
				}
			}
		} catch (Throwable ex) {
			throw new InstantiationException("Cannot get symbol of CallbackInfo," + ex.toString());
		}
	}

	private static void registerSymbol(int index, String value) throws IllegalArgumentException {
		// ST.n must already be allocated and long enough for every index used in this class, the
		// largest being 243; a null table throws IllegalStateException and an index past the end
		// throws ArrayIndexOutOfBoundsException.
		String[] table = ST.n;
		if (table == null) {
			throw new IllegalStateException("ST.n was not created ");
		}
		// A slot can be written once, so an index used twice anywhere in checkSymbols throws here.
		if (table[index] != null) {
			throw new IllegalArgumentException("Symbol Index [" + index + "] " + value + " is already used.");
		}
		table[index] = value;
	}
}
