/*
 * Shared constants for receipt printing. It holds string keys naming receipt fields, element
 * types, text sizes and alignments, integer codes for printers, messages, errors and print jobs,
 * and two enums for dividers and paper feed. All fields are static final with literal values, so
 * they are constant expressions: classes that use them take the value in when they are built, and
 * changing one means rebuilding every class that refers to it. Some integers recur across groups,
 * so a bare number only has meaning together with its group.
 */
package com.galnorio.sportterminal.print;

public class PrintConst {
    public static final String TAG_PRINT_WORK               = "PRINT_WORK";
    public static final String TAG_PRINT_DETECT_WORK        = "PRINT_DETECT_WORK";
    /**
     * The values are case-sensitive text, and the hyphenated ones such as SUPER-JACKPOT and
     * CHARGE-AMOUNT use hyphens where the constant names use underscores, so match raw data
     * against the value, not the name.
     */
    public static final String KEY_TERMINAL                 = "TERMINAL";
    public static final String KEY_REPRINT                  = "REPRINT";
    public static final String KEY_AMOUNT                   = "AMOUNT";
    public static final String KEY_CUSTOMER                 = "CUSTOMER";
    public static final String KEY_BALANCE                  = "BALANCE";
    public static final String KEY_CASHIER                  = "CASHIER";
    public static final String KEY_DATE                     = "DATE";
    public static final String KEY_TIME                     = "TIME";
    public static final String KEY_CODE                     = "CODE";
    public static final String KEY_BARCODE                  = "BARCODE";
    public static final String KEY_JACKPOT                  = "JACKPOT";
    public static final String KEY_SUPER_JACKPOT            = "SUPER-JACKPOT";
    public static final String KEY_FOOTER                   = "FOOTER";
    public static final String KEY_CHARGE_AMOUNT            = "CHARGE-AMOUNT";
    public static final String KEY_TAX                      = "TAX";
    public static final String KEY_SERIAL_NO                = "SERIAL-NO";
    public static final String KEY_CASHOUT                  = "CASHOUT";
    public static final String KEY_EXPIRE_DATE              = "EXPIRE-DATE";
    public static final String KEY_GAME_NUMBER              = "GAME-NUMBER";
    public static final String KEY_DRAW_ID                  = "DRAW-ID";
    public static final String KEY_LINES                    = "LINES";
    public static final String KEY_SELECTIONS               = "SELECTIONS";
    public static final String KEY_STAKE                    = "STAKE";
    public static final String KEY_POSSIBLE_WINS            = "POSSIBLE-WINS";
    public static final String KEY_CUSTOM                   = "CUSTOM";
    public static final String KEY_VALID                    = "VALID";
    public static final String KEY_DIVIDER                  = "DIVIDER";
    public static final String KEY_BRANCH                   = "BRANCH";
    public static final String KEY_ODDS                     = "ODDS";
    public static final String KEY_STAKE_PER_LINE           = "STAKE-PER-LINE";
    public static final String KEY_TYPE                     = "TYPE";
    public static final String KEY_TOT_STAKE                = "TOT-STAKE";
    public static final String KEY_HEADER                   = "HEADER";
    public static final String KEY_DRAWS                    = "DRAWS";
    public static final String KEY_START_DRAWS              = "START-DRAWS";
    public static final String KEY_END_DRAWS                = "END-DRAWS";
    public static final String KEY_ORDER_ID                 = "ORDER-ID";
    public static final String KEY_MAX_PAYOUT               = "MAX-PAYOUT";
    public static final String KEY_TOTAL_BONUS              = "TOTAL-BONUS";
    public static final String KEY_WINNING_TAX              = "WINNING-TAX";
    public static final String KEY_DRAW_TIME                = "DRAW-TIME";
    public static final String KEY_GAME_NAME                = "GAME-NAME";
    public static final String KEY_GAME_TIME                = "GAME-TIME";
    public static final String KEY_PAYOUT                   = "PAYOUT";
    public static final String KEY_ID                       = "ID";
    /**
     * From here most values are lower case with underscores, and the KEY_ prefix does not mark the
     * style: KEY_JSON_RESP is api_response_obj, unlike the upper-case KEY_ values above.
     */
    public static final String PRINTER                      = "printer";
    public static final String PRINTER_TYPE_ID              = "printer_type_id";
    public static final String PRODUCT_TYPE                 = "product_type";
    public static final String PRINTER_VERSION_NAME         = "printer_version_name";
    public static final String KEY_NEXT_BET_BONUS           = "NEXT-BET-BONUS";
    public static final String KEY_FINAL_CODE               = "FINAL-CODE";
    public static final String KEY_JSON_RESP                = "api_response_obj";
    public static final String KEY_JSON_PRINT_DATA          = "print_json_print_output";
    public static final String KEY_PRINT_TYPE_OUTPUT        = "print_type_output";
    public static final String KEY_PRINTER_DETECTION_RES    = "print_detection_result";
    public static final String IS_PRINT_INVOKED             = "is_print_invoked";
    public static final String PRINT_ERROR_TYPE             = "print_error_type";
    public static final String PRINT_ERROR_VALUE            = "print_error_value";
    public static final String KEY_INSTANT_WIN_TOTAL_TICKETS       = "instant_win_total_tickets";
    public static final String KEY_INSTANT_WIN_FAILED_INDEX        = "instant_win_failed_index";
    public static final String KEY_INSTANT_WIN_START_INDEX         = "instant_win_start_index";

    /**
     * The TYPE_, TEXT_SIZE_ and ALIGN_ groups are plain strings with nothing linking a size or
     * alignment to a type; the sizes are not listed in size order, since SMALL comes before
     * MEDIUM.
     */
    public static final String TYPE_TEXT = "TEXT";
    public static final String TYPE_NAME_VALUE = "NAME-VALUE";
    public static final String TYPE_IMAGE = "IMAGE";
    public static final String TYPE_DATA = "DATA";
    public static final String TYPE_TEXT_MULTILINE = "TEXT-MULTILINE";

    public static final String TEXT_SIZE_XLARGE = "XLARGE";
    public static final String TEXT_SIZE_LARGE = "LARGE";
    public static final String TEXT_SIZE_SMALL = "SMALL";
    public static final String TEXT_SIZE_MEDIUM = "MEDIUM";

    public static final String ALIGN_START = "START";
    public static final String ALIGN_END = "END";
    public static final String ALIGN_SPACE_BETWEEN = "SPACE-BETWEEN";
    public static final String ALIGN_CENTER = "CENTER";

    public static final String ALIGN_TOP_BOTTOM_START = "TOP-BOTTOM-START";
    public static final String ALIGN_TOP_BOTTOM_END = "TOP-BOTTOM-END";
    public static final String ALIGN_TOP_BOTTOM_CENTER = "TOP-BOTTOM-CENTER";

    /**
     * These error codes reuse numbers from the printer-type codes below: 1001 is also
     * USB_THERMAL_PRINTER and 3001 is also RAW_BT_PRINTER, so an int alone does not show which set
     * it came from.
     */
    public static final int TELPO_PRINTER_ERROR = 1001;
    public static final int JSON_EXC_PRINT_ERROR = 3001;
    public static final int NO_PRINTER_DETECTED = 4001;
    public static final int GENERAL_PRINT_ERROR = 4001;
    /**
     * The values 3 through 12 each appear once in this run, with NOPAPER at 3 and LOWBATTERY at 4
     * declared after the others but numbered below them.
     */
    public static final int PRINTVERSION = 5;
    public static final int PRINTBARCODE = 6;
    public static final int PRINTQRCODE = 7;
    public static final int PRINTPAPERWALK = 8;
    public static final int PRINTCONTENT = 9;
    public static final int CANCELPROMPT = 10;
    public static final int PRINTERR = 11;
    public static final int OVERHEAT = 12;
    public static final int NOPAPER = 3;
    public static final int LOWBATTERY = 4;
    public static final int MAX_SPACE_PER_LINE = 32;
    public static final String KEY_ONLINE_URL = "ONLINE-URL";
    /**
     * The barcode bitmap is 384 by 112 pixels, a width-to-height ratio of about 3.4 to 1 (384 /
     * 112 = 3.43).
     */
    public static final int BARCODE_BITMAP_WIDTH = 384;
    public static final int BARCODE_BITMAP_HEIGHT = 112;

    /**
     * PARSING_PRINT_ERROR, declared among the printer types, has the same value 2001 as
     * THERMAL_PRINTER.
     */
    public static final int RAW_BT_PRINTER                  = 3001;
    public static final int THERMAL_PRINTER                 = 2001;
    public static final int USB_THERMAL_PRINTER             = 1001;
    public static final int PARSING_PRINT_ERROR             = 2001;
    /**
     * 7 is also the value of PRINTQRCODE, but the two constants belong to unrelated groups.
     */
    public static final int USB_PRINT_GRAY_LEVEL            = 7;

    /**
     * Declaration order fixes ordinal() and values() for each enum, so TYPE_SINGLE_LINE and
     * SMALL_STEP are both 0, and inserting a constant earlier shifts every ordinal after it.
     * Nested enums are static anyway, so the keyword changes nothing.
     */
    public static enum DividerType {TYPE_SINGLE_LINE, TYPE_DOUBLE_LINE}

    public static enum PaperWalk {SMALL_STEP, MEDIUM_STEP, LARGE_STEP}

    /**
     * Print job codes fill 18 to 28, with REPRINTDEPOSIT at 211 outside that run; the numbers do
     * not follow declaration order, since PRINTINVOCE is 20 but is declared before 19 and 18.
     */
    public static final int PRINTINVOCE = 20;
    public static final int PRINTPOOLINVOICE = 19;
    public static final int PRINTLOTTOINVOICE = 18;
    public static final int PRINTDEPOSIT = 21;
    public static final int REPRINTDEPOSIT = 211;
    public static final int PRINTWITHDRAW = 22;
    public static final int PRINTPAYOUT = 23;
    public static final int PRINTPREPAID = 24;
    public static final int PRINTVOUCHER = 25;
    public static final int PRINTCASHOUT = 26;
    public static final int PRINTINSTANTWININVOICE = 27;
    public static final int PRINTLOTTO590INVOICE = 28;
}
