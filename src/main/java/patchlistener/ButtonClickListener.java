package patchlistener;

/** Told which button of a dialog was pressed (the dialog's own result codes). */
public interface ButtonClickListener {
    void onButtonClick(int type);
}
