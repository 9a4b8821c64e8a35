/*
 * Defines a fixed catalogue of error values for opening and parsing documents. Each value pairs an
 * integer code with an optional user-facing message and an optional category. The constructors are
 * private, so the only instances are the static constants declared here, and no method changes
 * their fields after construction. Callers test a value with isError, which compares only the code
 * against SUCCESS's 0, and pass it on as a Bundle with toBundle. Several constants share a code or
 * are aliases of one another, so identity and code equality do not always agree.
 */
package app.document.util;

import android.os.Bundle;
import android.text.TextUtils;

public class DocError {

    /**
     * String tags and messages exposed for callers; nothing in this class reads them.
     */
    public static final String TAG_PFFE = "PFFE";
    public static final String TAG_PFEE = "PFEE";
    public static final String TAG_PFFOE = "PFFOE";
    public static final String TAG_PPFE = "PPFE";
    public static final String TAG_PPRE = "PPRE";
    public static final String TAG_PPPE = "PPPE";
    public static final String MSG_CHECK_QUIT_INTERRUPTED = "ppt interrupt for checkQuit";
    public static final String MSG_FILE_DAMAGED = "文件或有损坏，无法打开";
    public static final String MSG_FILE_NOT_EXIST = "文件已不存在";
    public static final String MSG_FILE_OPEN_FAILED = "文件打开失败";
    public static final String MSG_DOCUMENT_PARSE_FAILED = "文档解析失败";
    /**
     * Category string set only by the three-argument constructor; toBundle emits it under the
     * "category" key, for example for ERROR_NON_PPT_FORMAT and ERROR_CODE_50014.
     */
    private static final String CATEGORY_UNEXPECTED_FILE = "UNEXPECTEDFILE";
    /**
     * Code 0 is the success marker: isError returns false for any instance with this code, and
     * among the shown constants only SUCCESS has it.
     */
    public static final DocError SUCCESS = new DocError(0);

    /**
     * These defaults are overwritten by each constructor; the message and category stay null when
     * the shorter constructors are used.
     */
    private int errorCode = 0;
    private String errorMessage = null;
    private String category = null;

    /**
     * Always writes "errcode"; "errmsg" and "category" are added only when non-empty, so a
     * receiver must treat missing keys as absent values. Example: ERROR_CODE_50014 yields errcode
     * 50014 and category UNEXPECTEDFILE with no errmsg key, while ERROR_CODE_40000 yields only
     * errcode 40000.
     */
    public Bundle toBundle() {
        Bundle b = new Bundle();
        b.putInt("errcode", errorCode);
        if (!TextUtils.isEmpty(errorMessage)) {
            b.putString("errmsg", errorMessage);
        }
        if (!TextUtils.isEmpty(category)) {
            b.putString("category", category);
        }
        return b;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Any nonzero code counts as an error, including OPERATION_CANCELLED and the negative codes;
     * the test reads SUCCESS's code rather than a literal, so it follows that constant.
     */
    public boolean isError() {
        return errorCode != SUCCESS.errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        // A missing message prints literally as null, so ERROR_CODE_40000 gives "code:40000
        // \tmsg:null"; the category is never included.
        return "code:" + this.errorCode + " \tmsg:" + this.errorMessage;
    }

    /**
     * Private, so a new value can only be added as a constant in this class.
     */
    private DocError(int errorcode) {
        this.errorCode = errorcode;
    }

    private DocError(int errorcode, String errorMessage) {
        this.errorCode = errorcode;
        this.errorMessage = errorMessage;
    }

    private DocError(int errorcode, String errorMessage, String category) {
        this.errorCode = errorcode;
        this.errorMessage = errorMessage;
        this.category = category;
    }

    /**
     * Passes an explicit null message, which leaves the same fields as the one-argument
     * constructor.
     */
    public final static DocError ERROR_NO_MESSAGE = new DocError(-100, null);
    public final static DocError ERROR_FORMAT_INVALID = new DocError(-101,
            "文件格式错误，无法打开");
    public final static DocError ERROR_FILE_MISSING = new DocError(-102, "文件已不存在");
    /**
     * Code -1 with no message; it is aliased below as ERROR_UNKNOWN.
     */
    public final static DocError ERROR_CODE_MINUS_1 = new DocError(-1);
    public final static DocError ERROR_NON_PPT_FORMAT = new DocError(50001,
            "非PPT格式文件", CATEGORY_UNEXPECTED_FILE);
    public final static DocError ERROR_OFFICE95_UNSUPPORTED = new DocError(50002,
            "暂不支持打开Office95及之前版本的文档");
    public final static DocError ERROR_DOCUMENT_DECRYPT = new DocError(50003,
            "文档解密失败");
    public final static DocError ERROR_CODE_50011 = new DocError(50011, "文档解析失败");
    public final static DocError ERROR_CODE_50012 = new DocError(50012, "文档解析失败");
    public final static DocError ERROR_CODE_50013 = new DocError(50013, "文档解析失败");
    public final static DocError ERROR_CODE_50014 = new DocError(50014, null,
            CATEGORY_UNEXPECTED_FILE);
    public final static DocError ERROR_FILE_TOO_LARGE = new DocError(50015,
            "文件太大，暂不支持打开");
    public final static DocError ERROR_CODE_50016 = new DocError(50016, "文件格式错误，无法打开",
            CATEGORY_UNEXPECTED_FILE);
    public final static DocError ERROR_CODE_50017 = new DocError(50017, null,
            CATEGORY_UNEXPECTED_FILE);
    /**
     * Codes are not unique keys: 50001 is used both here and by ERROR_NON_PPT_FORMAT, with
     * different messages and categories, so take the message from the instance a caller holds, not
     * from a lookup by code.
     */
    public final static DocError ERROR_FILE_DAMAGED_50001 = new DocError(50001,
            "文件或有损坏，无法打开");
    /**
     * Constants built with the one-argument constructor carry neither a message nor a category, so
     * toBundle sends only their code and toString shows msg:null.
     */
    public final static DocError ERROR_CODE_50000 = new DocError(50000);
    public final static DocError ERROR_CODE_80099 = new DocError(80099);
    public final static DocError ERROR_CODE_80000 = new DocError(80000);
    public final static DocError ERROR_CODE_80001 = new DocError(80001, null,
            CATEGORY_UNEXPECTED_FILE);
    public final static DocError ERROR_CODE_800012 = new DocError(800012, "文件或有损坏，无法打开");
    public final static DocError ERROR_CODE_800013 = new DocError(800013, "文件或有损坏，无法打开");
    public final static DocError ERROR_CODE_800014 = new DocError(800014, "文件或有损坏，无法打开");
    public final static DocError ERROR_CODE_800016 = new DocError(800016, null,
            CATEGORY_UNEXPECTED_FILE);
    public final static DocError ERROR_CODE_800017 = new DocError(800017, "文件或有损坏，无法打开");
    public final static DocError ERROR_CODE_800018 = new DocError(800018);
    public final static DocError ERROR_CODE_100000 = new DocError(100000);
    public final static DocError ERROR_CODE_70000 = new DocError(70000);
    public final static DocError ERROR_CODE_70099 = new DocError(70099);
    public final static DocError ERROR_CODE_70098 = new DocError(70098);
    public final static DocError ERROR_CODE_700016 = new DocError(700016);
    public final static DocError ERROR_CODE_700012 = new DocError(700012, "文件或有损坏，无法打开");
    public final static DocError ERROR_CODE_700013 = new DocError(700013, "文件或有损坏，无法打开");
    public final static DocError ERROR_CODE_700014 = new DocError(700014, "文件或有损坏，无法打开");
    public final static DocError ERROR_NON_WORD_FORMAT = new DocError(700015,
            "非Word格式文件", CATEGORY_UNEXPECTED_FILE);
    public final static DocError ERROR_CODE_700017 = new DocError(700017);
    public final static DocError ERROR_CODE_700018 = new DocError(700018);
    public final static DocError ERROR_CODE_700019 = new DocError(700019);
    public final static DocError ERROR_CODE_700020 = new DocError(700020);
    public final static DocError ERROR_CODE_40000 = new DocError(40000);
    public final static DocError ERROR_CODE_40001 = new DocError(40001);
    public final static DocError ERROR_CODE_40002 = new DocError(40002);
    public final static DocError ERROR_CODE_40003 = new DocError(40003);
    public final static DocError ERROR_CODE_40004 = new DocError(40004);
    public final static DocError ERROR_CODE_40005 = new DocError(40005);
    public final static DocError ERROR_CODE_40006 = new DocError(40006);
    public final static DocError ERROR_CODE_70001 = new DocError(70001);
    public final static DocError ERROR_CODE_70002 = new DocError(70002);
    public final static DocError ERROR_CODE_700015 = new DocError(700015);
    /**
     * A separate instance with the same code as ERROR_CODE_700020, so == between them is false
     * while getErrorCode and isError behave identically.
     */
    public final static DocError ERROR_CODE_700020_ALT = new DocError(700020);
    public final static DocError ERROR_CODE_90000 = new DocError(90000);
    public final static DocError ERROR_CODE_90027 = new DocError(90027);
    public final static DocError ERROR_CODE_100002 = new DocError(100002);

    /**
     * Unlike the _ALT constant above, this is the same object as ERROR_CODE_90000, so == between
     * the two names is true.
     */
    public final static DocError ERROR_CODE_90000_ALT = ERROR_CODE_90000;
    public final static DocError ERROR_CODE_90001 = new DocError(90001);
    public final static DocError ERROR_CODE_90016 = new DocError(90016);
    public final static DocError ERROR_CODE_90012 = new DocError(90012, "文件或有损坏，无法打开");
    public final static DocError ERROR_CODE_90013 = new DocError(90013, "文件或有损坏，无法打开");
    public final static DocError ERROR_CODE_90014 = new DocError(90014, "文件或有损坏，无法打开");
    public final static DocError ERROR_CODE_90021 = new DocError(90021, "文件打开失败");
    public final static DocError ERROR_CODE_90018 = new DocError(90018, "文件或有损坏，无法打开",
            CATEGORY_UNEXPECTED_FILE);
    public final static DocError ERROR_CODE_90019 = new DocError(90019, "文件或有损坏，无法打开");
    public final static DocError ERROR_CODE_90002 = new DocError(90002);
    public final static DocError ERROR_CODE_90015 = new DocError(90015);
    public final static DocError ERROR_CODE_90017 = new DocError(90017);
    public final static DocError ERROR_CODE_90032 = new DocError(90032);
    public final static DocError ERROR_CODE_100001 = new DocError(100001);
    public final static DocError ERROR_CODE_90020 = new DocError(90020);
    public final static DocError ERROR_CODE_90022 = new DocError(90022);
    public final static DocError ERROR_CODE_90023 = new DocError(90023);
    public final static DocError ERROR_CODE_90024 = new DocError(90024);
    public final static DocError ERROR_CODE_90025 = new DocError(90025);
    public final static DocError ERROR_CODE_90026 = new DocError(90026);
    public final static DocError ERROR_CODE_90029 = new DocError(90029);
    public final static DocError ERROR_CODE_90030 = new DocError(90030);
    public final static DocError ERROR_CODE_90031 = new DocError(90031);
    /**
     * Reuses code 90032 of ERROR_CODE_90032 but adds a message and a category; the two give
     * different toBundle output, though getErrorCode returns the same value.
     */
    public final static DocError ERROR_EXCEL_PRE95_UNSUPPORTED = new DocError(90032,
            "暂不支持旧版本(Office95及以前)的Excel文件.", CATEGORY_UNEXPECTED_FILE);
    public final static DocError ERROR_CODE_90033 = new DocError(90033);
    public final static DocError ERROR_CODE_90034 = new DocError(90034);
    public final static DocError ERROR_CODE_90035 = new DocError(90035);
    public final static DocError ERROR_CODE_90036 = new DocError(90036);
    public final static DocError ERROR_CODE_90037 = new DocError(90037);
    public final static DocError ERROR_CODE_90038 = new DocError(90038);
    public final static DocError ERROR_CODE_90039 = new DocError(90039);
    public final static DocError ERROR_CODE_90040 = new DocError(90040);
    public final static DocError ERROR_CODE_90041 = new DocError(90041);

    /**
     * Names that callers use for codes listed above, kept with the family that each caller reports
     * in: -1 for "no result yet", 70xxx for Word, 800xxx for slides, 90xxx for sheets.
     */
    public final static DocError ERROR_UNKNOWN = ERROR_CODE_MINUS_1;
    /**
     * Each alias shares the instance it names, so ERROR_OPEN_FILE == ERROR_CODE_800012 is true,
     * and changing the right-hand constant changes both names.
     */
    public final static DocError ERROR_OPEN_FAILED = ERROR_CODE_70000;
    public final static DocError ERROR_OPEN_FILE = ERROR_CODE_800012;
    public final static DocError ERROR_PRESENTATION_RELS = ERROR_CODE_800013;
    public final static DocError ERROR_SLIDE_RENDER = ERROR_CODE_800014;
    /**
     * isError() still returns true for this value, because only code 0 counts as success; callers
     * that handle cancellation separately must compare against this constant.
     */
    public final static DocError OPERATION_CANCELLED = ERROR_CODE_90002;
    public final static DocError PARSE_FAILED = ERROR_CODE_90012;
    public final static DocError ERROR_NULL_ACCESS = ERROR_CODE_90026;
    public final static DocError SERIALIZE_ERROR = ERROR_CODE_90035;
    public final static DocError SHEET_EVENT_FAILED = ERROR_CODE_90036;
    public final static DocError SAVE_FAILED = ERROR_CODE_90038;
}
