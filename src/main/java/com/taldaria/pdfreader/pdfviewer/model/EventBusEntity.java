/*
 * Carries a command string plus whatever payload that command needs, as one message object for an
 * event bus. Each constructor sets the command and one payload group: a single PDF model, a model
 * with a favorite value, a product id, or a new/old model pair. Fields a constructor does not set
 * stay null or zero. The getters return each payload unchanged, so a reader must know from the
 * command which fields were set.
 */
package com.taldaria.pdfreader.pdfviewer.model;

public class EventBusEntity {
    public static final String ON_CHOOSE_FILE_PDF = "ON_CHOOSE_FILE_PDF";
    /**
     * Unlike the other constants, the two purchase commands hold lowercase values that differ from
     * their constant names, so compare by constant rather than by spelled-out text.
     */
    public static final String ON_PURCHASE_MONTHLY_CLICKED = "on_purchased_monthly_clicked";
    public static final String ON_PURCHASE_YEARLY_CLICKED = "on_purchased_yearly_clicked";
    public static final String ON_CLOSE_CHOOSE_FILE_VIEW = "ON_CLOSE_CHOOSE_FILE_VIEW";
    public static final String ON_CLOSE_INTRO_VIEW = "ON_CLOSE_INTRO_VIEW";
    public static final String ON_MERGE_PDF = "ON_MERGE_PDF";
    public static final String ON_SPLIT_PDF = "ON_SPLIT_PDF";
    public static final String ON_OPEN_FILE_PDF = "ON_OPEN_FILE_PDF";
    public static final String ON_DELETE_FILE_PDF = "ON_DELETE_FILE_PDF";
    public static final String ON_RENAME_FILE_PDF = "ON_RENAME_FILE_PDF";
    public static final String ON_LOAD_DATA = "ON_LOAD_DATA";
    public static final String ON_LOAD_DATA_FAVORITE = "ON_LOAD_DATA_FAVORITE";
    public static final String ON_LOAD_DATA_RECENT = "ON_LOAD_DATA_RECENT";
    public static final String ON_LOAD_DATA_DONE = "ON_LOAD_DATA_DONE";
    public static final String ON_LOAD_DATA_FAVORITE_HOME = "ON_LOAD_DATA_FAVORITE_HOME";
    public static final String ON_CLEAR_ALL_FAVORITE = "ON_CLEAR_ALL_FAVORITE";
    public static final String ON_CONVERT_FROM_PDF_TO_JPG = "ON_CONVERT_FROM_PDF_TO_JPG";
    public static final String ON_CONVERT_FROM_PDF_TO_DOC = "ON_CONVERT_FROM_PDF_TO_DOC";
    public static final String ON_CONVERT_FROM_PDF_TO_XLS = "ON_CONVERT_FROM_PDF_TO_XLS";
    public static final String ON_CONVERT_FROM_DOC_TO_PDF = "ON_CONVERT_FROM_DOC_TO_PDF";
    public static final String ON_CONVERT_FROM_XLS_TO_PDF = "ON_CONVERT_FROM_XLS_TO_PDF";
    public static final String ON_CONVERT_FROM_JPG_TO_PDF = "ON_CONVERT_FROM_JPG_TO_PDF";
    /**
     * Any string is accepted here, including one not declared above.
     */
    private String command;
    private PdfEntityModel newPdfEntityModel;
    private PdfEntityModel oldPdfEntityModel;
    private PdfEntityModel mPdfEntityModel;
    /**
     * Stays 0 unless the constructor that takes an int is used.
     */
    private int mFavorite;
    private String mProductId;

    public EventBusEntity(String command) {
        this.command = command;
    }

    public EventBusEntity(String command, PdfEntityModel pdfEntityModel) {
        this.command = command;
        mPdfEntityModel = pdfEntityModel;
    }

    public EventBusEntity(String command, PdfEntityModel pdfEntityModel, int favorite) {
        this.command = command;
        mPdfEntityModel = pdfEntityModel;
        mFavorite = favorite;
    }

    /**
     * This has the same arity as the PdfEntityModel constructor, so a bare null second argument is
     * ambiguous and needs a cast to pick one.
     */
    public EventBusEntity( String command,String productId) {
        this.command = command;
        mProductId = productId;
    }

    /**
     * mPdfEntityModel stays null here, so getPdfEntityModel returns null for events built this
     * way.
     */
    public EventBusEntity(String command, PdfEntityModel newPdfEntityModel, PdfEntityModel oldPdfEntityModel) {
        this.command = command;
        this.newPdfEntityModel = newPdfEntityModel;
        this.oldPdfEntityModel = oldPdfEntityModel;
    }

    public String getCommand() {
        return command;
    }

    public int getFavorite() {
        return mFavorite;
    }

    public PdfEntityModel getNewPdfEntityModel() {
        return newPdfEntityModel;
    }

    public PdfEntityModel getOldPdfEntityModel() {
        return oldPdfEntityModel;
    }

    public PdfEntityModel getPdfEntityModel() {
        return mPdfEntityModel;
    }

    public String getProductId() {
        return mProductId;
    }
}
