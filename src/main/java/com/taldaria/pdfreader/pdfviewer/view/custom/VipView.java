/*
 * Presents a panel with a monthly and a yearly plan card that slides in over the screen height,
 * and turns taps on a card into EventBus events. setPurchaseState stores the purchase flags and
 * picks the two SkuDetails from a list, and only its first call counts. updatePrices then draws
 * each card from those flags, and show calls it each time the slide-in ends. When isPro is true,
 * setPurchaseState must run before show, because updatePrices reads the SkuDetails of any plan not
 * marked purchased.
 */
package com.taldaria.pdfreader.pdfviewer.view.custom;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;
import com.bumptech.glide.Glide;
import com.taldaria.pdfreader.pdfviewer.R;
import com.taldaria.pdfreader.pdfviewer.animation.ViewAnimator2;
import com.taldaria.pdfreader.pdfviewer.util.ScreenUtils;
import com.taldaria.pdfreader.pdfviewer.model.EventBusEntity;

import org.greenrobot.eventbus.EventBus;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.List;

public class VipView extends RelativeLayout implements View.OnClickListener {

    private Context context;
    private ImageView closeButton;
    private RelativeLayout monthlyButton;
    private ImageView monthlyBadge;

    private LinearLayout monthlyPriceLayout;
    private TextView monthlyTitle, monthlyOldPrice, monthlyDiscountText, freeHint;
    private RelativeLayout yearlyButton;

    private ImageView yearlyBadge;
    private LinearLayout yearlyPriceLayout;
    private TextView yearlyTitle, yearlyOldPrice, yearlyDiscountText, freeNote;

    private ImageView monthlyOldPriceIcon;
    private ImageView yearlyOldPriceIcon;
    private LinearLayout monthlyPurchasedLayout;
    private LinearLayout yearlyPurchasedLayout;
    private ImageView headerBanner;
    private ImageView monthlyBanner, yearlyBanner;
    /**
     * Chosen in setPurchaseState; null until then, and null still if isPro is false or the list
     * has no match.
     */
    private SkuDetails monthlyProduct;
    private SkuDetails yearlyProduct;

    /**
     * Rebuilt on each updatePrices call with fixed '.' and ',' symbols, so the output does not
     * follow the device locale.
     */
    private DecimalFormat priceFormat;
    private boolean isPro = false;
    private boolean monthlyPurchased = false;
    private boolean yearlyPurchased = false;
    /**
     * Set by the first setPurchaseState call; later calls return at once, even with different
     * flags.
     */
    private boolean loaded;

    public VipView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public VipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private String currencySymbol(String currencyCode){
        // Currency.getInstance throws IllegalArgumentException for a code it does not know, which
        // would end updatePrices partway.
        return Currency.getInstance(currencyCode).getSymbol();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_vip_view, this);
        closeButton = view.findViewById(R.id.iv_vip_close);
        RelativeLayout container = view.findViewById(R.id.rl_container);

        monthlyButton = view.findViewById(R.id.ll_monthly_container);
        monthlyBadge = view.findViewById(R.id.iv_monthly_badge);
        TextView monthDetail = view.findViewById(R.id.tv_monthly_detail);
        monthlyPriceLayout = view.findViewById(R.id.alo1);
        monthlyTitle = view.findViewById(R.id.iap1);
        monthlyOldPrice = view.findViewById(R.id.iao1);
        monthlyDiscountText = view.findViewById(R.id.iad1);
        monthlyOldPriceIcon = view.findViewById(R.id.ioi1);
        freeHint = view.findViewById(R.id.fm1);

        yearlyButton = view.findViewById(R.id.ll_yearly_container);
        yearlyBadge = view.findViewById(R.id.iv_yearly_badge);
        yearlyPriceLayout = view.findViewById(R.id.alo2);
        yearlyTitle = view.findViewById(R.id.iap2);
        yearlyOldPrice = view.findViewById(R.id.iao2);
        yearlyDiscountText = view.findViewById(R.id.iad2);
        freeNote = view.findViewById(R.id.fmy);
        yearlyOldPriceIcon = view.findViewById(R.id.ioi2);

        monthlyPurchasedLayout = view.findViewById(R.id.alm0);
        yearlyPurchasedLayout = view.findViewById(R.id.aly0);

        headerBanner = view.findViewById(R.id.iv_header);
        monthlyBanner = view.findViewById(R.id.iv_monthly_banner);
        yearlyBanner = view.findViewById(R.id.iv_yearly_banner);
        Glide.with(context).load(R.drawable.bg_monthly).into(monthlyBanner);
        Glide.with(context).load(R.drawable.bg_yearly).into(yearlyBanner);
        Glide.with(context).load(R.drawable.bg_vip_header).into(headerBanner);

        closeButton.setOnClickListener(this);
        monthlyButton.setOnClickListener(this);
        yearlyButton.setOnClickListener(this);
    }

    private void setEnableView(final View view) {
        // Disables the view for 1000 ms so a quick second tap posts no second event; the Runnable
        // runs on the looper of the calling thread, the main thread when reached from onClick.
        view.setEnabled(false);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 1000);
    }

    public void hide() {
        // Acts only when visible, sliding out by the screen height over 400 ms and setting GONE
        // when the animation ends.
        if (getVisibility() == VISIBLE) {
            ViewAnimator2.slideOut(this, ScreenUtils.getScreenHeight(context), 400,
                    new Animator.AnimatorListener(){
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            setVisibility(GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    }
            );
        }
    }

    public void updatePurchasedSku(String prd) {
        // Matches "pro_month" or "pro_yearly" exactly; any other string changes nothing, and a
        // null one throws NullPointerException at the switch. It sets no purchase flag, so onClick
        // still posts that card's event.
        switch (prd) {
            case "pro_month":
                Glide.with(context)
                        .load(R.drawable.badge_vip).into(monthlyBadge);
                // INVISIBLE rather than GONE keeps the price row's space in the layout while the
                // purchased row shows.
                monthlyPriceLayout.setVisibility(INVISIBLE);
                monthlyOldPriceIcon.setVisibility(INVISIBLE);
                monthlyPurchasedLayout.setVisibility(VISIBLE);
                break;
            case "pro_yearly":
                Glide.with(context)
                        .load(R.drawable.badge_vip).into(yearlyBadge);
                yearlyPriceLayout.setVisibility(INVISIBLE);
                yearlyOldPriceIcon.setVisibility(INVISIBLE);
                yearlyPurchasedLayout.setVisibility(VISIBLE);
                break;
        }
    }

    public void setPurchaseState(boolean isPro, boolean monthlyPurchased, boolean yearlyPurchased, List<SkuDetails> skuDetailsList) {
        if (loaded) {
            return;
        }
        // The flags are stored before the loop and the products only when isPro is true, so with
        // isPro false both SkuDetails stay null and updatePrices never reads them.
        loaded = true;
        this.isPro = isPro;
        this.monthlyPurchased = monthlyPurchased;
        this.yearlyPurchased = yearlyPurchased;
        if (isPro) {
            // For each id the last entry whose e() matches wins; entries matching neither id are
            // ignored.
            for (SkuDetails skuDetails : skuDetailsList) {
                if (skuDetails.e().equals("pro_month")) {
                    monthlyProduct = skuDetails;
                }
                if (skuDetails.e().equals("pro_yearly")) {
                    yearlyProduct = skuDetails;
                }
            }
        }
    }

    public void updatePrices() {
        priceFormat = (DecimalFormat) NumberFormat.getInstance();
        DecimalFormatSymbols currencyFormatSymbols = new DecimalFormatSymbols();
        currencyFormatSymbols.setDecimalSeparator('.');
        currencyFormatSymbols.setGroupingSeparator(',');
        priceFormat.setDecimalFormatSymbols(currencyFormatSymbols);
        // No fraction digits, so prices round to whole numbers with grouping: 1234.56 prints as
        // 1,235.
        priceFormat.applyPattern("#,###");

        // With isPro true each card shows either the purchased look or its prices; otherwise the
        // free hints show and both price rows are hidden.
        if (isPro) {
            freeHint.setVisibility(INVISIBLE);
            freeNote.setVisibility(INVISIBLE);
            if (monthlyPurchased) {
                Glide.with(context)
                        .load(R.drawable.badge_vip).into(monthlyBadge);
                monthlyPriceLayout.setVisibility(INVISIBLE);
                monthlyOldPriceIcon.setVisibility(INVISIBLE);
            } else {
                Glide.with(context)
                        .load(R.drawable.badge_monthly_price).into(monthlyBadge);
                monthlyPriceLayout.setVisibility(VISIBLE);
                monthlyOldPriceIcon.setVisibility(VISIBLE);
                monthlyTitle.setText(monthlyProduct.b());
                // Scales c() by 1e-6 and shows 1.5 times that, struck through, with the symbol
                // after the number; if c() is 6,000,000 the struck price reads 9 and the line
                // below, at 0.5 times, reads 3.
                String oldPrice = priceFormat.format(monthlyProduct.c() * 1e-6 * 1.5) + currencySymbol(monthlyProduct.d());
                monthlyOldPrice.setText(oldPrice);
                // ORs the strike-through flag into the current flags so other paint flags stay
                // set.
                monthlyOldPrice.setPaintFlags(monthlyOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                String monthlyDiscount = priceFormat.format(monthlyProduct.c() * 1e-6 * 0.5) + currencySymbol(monthlyProduct.d());
                String montlydText = getResources().getString(R.string.hmc) + " " + monthlyDiscount + " " + getResources().getString(R.string.bi);
                monthlyDiscountText.setText(montlydText);
            }
            if (yearlyPurchased) {
                Glide.with(context)
                        .load(R.drawable.badge_vip).into(yearlyBadge);
                yearlyPriceLayout.setVisibility(INVISIBLE);
                yearlyOldPriceIcon.setVisibility(INVISIBLE);
            } else {
                Glide.with(context)
                        .load(R.drawable.badge_yearly_price).into(yearlyBadge);
                yearlyPriceLayout.setVisibility(VISIBLE);
                yearlyOldPriceIcon.setVisibility(VISIBLE);
                yearlyTitle.setText(yearlyProduct.b());
                // The yearly card uses the same scaling: the struck price is twice the value and
                // the line below shows a twelfth, so a c() of 48,000,000 reads 96 and 4.
                String oldPrice = priceFormat.format(yearlyProduct.c() * 1e-6 * 2) + currencySymbol(yearlyProduct.d());
                yearlyOldPrice.setText(oldPrice);
                yearlyOldPrice.setPaintFlags(yearlyOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                String yearlPriceFormat = priceFormat.format(yearlyProduct.c() * 1e-6 / 12) + currencySymbol(yearlyProduct.d());
                String yearlyText = getResources().getString(R.string.ony) + " " + yearlPriceFormat + " " + getResources().getString(R.string.bi);
                yearlyDiscountText.setText(yearlyText);
            }
        } else {
            // Nothing from SkuDetails is read here; both badges get their price art while the
            // price rows stay hidden.
            freeHint.setVisibility(VISIBLE);
            freeNote.setVisibility(VISIBLE);
            Glide.with(context)
                    .load(R.drawable.badge_monthly_price).into(monthlyBadge);
            monthlyPriceLayout.setVisibility(INVISIBLE);
            monthlyOldPriceIcon.setVisibility(INVISIBLE);

            Glide.with(context)
                    .load(R.drawable.badge_yearly_price).into(yearlyBadge);
            yearlyPriceLayout.setVisibility(INVISIBLE);
            yearlyOldPriceIcon.setVisibility(INVISIBLE);
        }
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        // Acts only from GONE; updatePrices runs after the slide-in ends, so the cards are redrawn
        // from the stored flags on every opening.
        if (getVisibility() == GONE) {
            ViewAnimator2.slideIn(this, ScreenUtils.getScreenHeight(context), 400,
                    new Animator.AnimatorListener(){
                        @Override
                        public void onAnimationStart(Animator animator) {
                            setVisibility(VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            updatePrices();
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
        }
    }

    @Override
    public void onClick(View view) {
        // A card posts its event only while its purchased flag from setPurchaseState is false;
        // either way the card is disabled for a second.
        if (view == monthlyButton) {
            setEnableView(monthlyButton);
            if (!monthlyPurchased)
                EventBus.getDefault().post(new EventBusEntity("on_purchased_monthly_clicked"));
        } else if (view == closeButton) {
            setEnableView(monthlyButton);
            hide();
        } else if (view == yearlyButton) {
            setEnableView(yearlyButton);
            if (!yearlyPurchased)
                EventBus.getDefault().post(new EventBusEntity("on_purchased_yearly_clicked"));
        }
    }
}
