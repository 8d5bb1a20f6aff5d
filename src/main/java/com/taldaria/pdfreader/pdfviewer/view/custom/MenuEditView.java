/*
 * Floating edit toolbar built from the menu_edit layout. setAcceptMode() picks which of the
 * delete, color, copy and add-text buttons appear and which background drawable is used, and
 * show() applies that choice before making the bar visible. Clicks on those buttons and changes on
 * the size seek bar go to the one MenuEditListener given through setListener(), so a listener must
 * be set before the user can touch the bar. Set the mode before show(): a later mode change takes
 * effect only on the next show().
 */
package com.taldaria.pdfreader.pdfviewer.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.taldaria.pdfreader.pdfviewer.R;

/**
 * Acts as the click and seek-bar listener for its own child views and tells them apart by
 * reference in onClick() and onProgressChanged().
 */
public class MenuEditView extends RelativeLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private RelativeLayout colorButton;
    private ImageView deleteButton, copyButton, backgroundIcon;
    private TextView addTextButton;
    private SeekBar sizeSeekBar;
    private Context context;
    private MenuEditListener listener;
    /**
     * Package-visible and null until setAcceptMode() is called; while it is null, show() leaves
     * every child's visibility as it was and only makes the bar itself visible.
     */
    AcceptMode acceptMode;

    public MenuEditView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public MenuEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * Inflating with this as the root attaches the layout as children of this view, so the lookups
     * below search the inflated menu.
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.menu_edit, this);
        backgroundIcon = contentView.findViewById(R.id.background_icon);
        deleteButton = contentView.findViewById(R.id.delete_but);
        colorButton = contentView.findViewById(R.id.color_but);
        copyButton = contentView.findViewById(R.id.copy);
        addTextButton = contentView.findViewById(R.id.add_text);
        sizeSeekBar = contentView.findViewById(R.id.size_seek_bar);

        deleteButton.setOnClickListener(this);
        colorButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        addTextButton.setOnClickListener(this);
        sizeSeekBar.setOnSeekBarChangeListener(this);

    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Each mode sets all five controls, so nothing left over from the previous mode carries into
     * the next one; the size seek bar is hidden in every mode.
     */
    public void show() {
        if (acceptMode != null) {
            switch (acceptMode) {
                case Ink:
                    deleteButton.setVisibility(VISIBLE);
                    colorButton.setVisibility(GONE);
                    copyButton.setVisibility(GONE);
                    addTextButton.setVisibility(GONE);
                    sizeSeekBar.setVisibility(GONE);

                    backgroundIcon.setBackground(context.getDrawable(R.drawable.menu_edit_ink));

                    break;
                // The three text markup modes share one look: delete and color only, on the text
                // background.
                case Highlight:
                case StrikeOut:
                case Underline:
                    deleteButton.setVisibility(VISIBLE);
                    colorButton.setVisibility(VISIBLE);
                    copyButton.setVisibility(GONE);
                    addTextButton.setVisibility(GONE);
                    sizeSeekBar.setVisibility(GONE);

                    backgroundIcon.setBackground(context.getDrawable(R.drawable.menu_edit_text));

                    break;
                case AddText:
                    deleteButton.setVisibility(VISIBLE);
                    colorButton.setVisibility(VISIBLE);
                    copyButton.setVisibility(GONE);
                    addTextButton.setVisibility(VISIBLE);
                    sizeSeekBar.setVisibility(GONE);

                    backgroundIcon.setBackground(context.getDrawable(R.drawable.menu_edit_add_text));

                    break;
                case CopyText:
                    deleteButton.setVisibility(GONE);
                    colorButton.setVisibility(GONE);
                    copyButton.setVisibility(VISIBLE);
                    addTextButton.setVisibility(GONE);
                    sizeSeekBar.setVisibility(GONE);

                    // CopyText reuses the ink background drawable, with only the copy button
                    // showing.
                    backgroundIcon.setBackground(context.getDrawable(R.drawable.menu_edit_ink));

                    break;
            }
        }
        setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Branches compare by identity against the fields found in initViews(); a click from any
        // other view is ignored.
        if (v == deleteButton) {
            listener.onClickDelete();
        } else if (v == colorButton) {
            listener.onClickColor();
        } else if (v == copyButton) {
            listener.onClickCopy();
        } else if (v == addTextButton) {
            listener.onClickSizeAddText();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Forwards every progress change as the new pen size, whether the user moved the bar or
        // code set it, since fromUser is not checked.
        if (seekBar == sizeSeekBar) {
            listener.onClickSizeLinePen(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public void setAcceptMode(AcceptMode acceptMode) {
        this.acceptMode = acceptMode;
    }

    /**
     * Highlight, StrikeOut and Underline share one layout in show(); the others each have their
     * own.
     */
    public enum AcceptMode {
        AddText, StrikeOut, Underline, Highlight, Ink, CopyText
    }

    public interface MenuEditListener {
        void onClickDelete();

        void onClickColor();

        void onClickCopy();

        void onClickSizeAddText();

        void onClickSizeLinePen(int size);
    }

    public void setListener(MenuEditListener listener) {
        this.listener = listener;
    }
}
