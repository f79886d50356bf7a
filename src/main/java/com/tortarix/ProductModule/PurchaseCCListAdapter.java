/*
 * Backs a purchase screen's RecyclerView with a header row (wallet checkbox and HTML offer), one
 * row per crash course, and a footer with the price summary, coupon and terms. Position 0 is the
 * header, positions 1 to size are products (product index is position minus 1), and size+1 is the
 * footer; selection flags in mSelectedItems are keyed by these same positions. Checking a product
 * row adds its list and discounted prices to price and discount, which the footer shows alongside
 * static values read from PurchaseCCActivity. User actions are passed to the activity through
 * OnSelectionChangeListener so it can recompute totals.
 */
package com.tortarix.ProductModule;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.tortarix.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

public class PurchaseCCListAdapter extends RecyclerView.Adapter<PurchaseCCListAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<CrashCourse> mProductList;
    /**
     * price is the running sum of list prices of checked rows, discount the running sum of their
     * discounted prices, and coupon the coupon amount; all three feed the footer.
     */
    public int price, discount, coupon;
    /**
     * isWallet starts true and follows the header checkbox; istcChecked follows the footer terms
     * checkbox.
     */
    private boolean isWallet = true, isCoupon , istcChecked;
    /**
     * Keyed by adapter position, not product index, so the first product's flag lives at key 1.
     */
    private SparseBooleanArray mSelectedItems;
    /**
     * Stays -1 until a product title or info text is tapped.
     */
    private int selectedPosition = -1;
    private OnSelectionChangeListener onSelectionChangeListener;

    /**
     * dateFormatter1 reads expiry dates as yyyy-MM-dd; dateFormatter writes them back as
     * dd-MM-yyyy in the Asia/Kolkata zone.
     */
    private SimpleDateFormat dateFormatter;
    private SimpleDateFormat dateFormatter1;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, info, amountInfo, walletInfo, totalPrice, discount, wallet,
                couponDiscount, finalPrice;
        public CheckBox checkBox, walletCb, termCb;
        public WebView offers;


        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.cc_title);
            info = view.findViewById(R.id.cc_info);
            checkBox = view.findViewById(R.id.select_cc);
            amountInfo = view.findViewById(R.id.cc_amount);
            walletInfo = view.findViewById(R.id.wallet_info);
            walletCb = view.findViewById(R.id.wallet_cb);
            offers = view.findViewById(R.id.coupon_view);
            totalPrice = view.findViewById(R.id.total_price);
            discount = view.findViewById(R.id.discount_price);
            wallet = view.findViewById(R.id.wallet_amount);
            couponDiscount = view.findViewById(R.id.coupon_discount);
            finalPrice = view.findViewById(R.id.final_price);
            termCb = view.findViewById(R.id.term_cb);
        }
    }

    public PurchaseCCListAdapter(Context mContext,  ArrayList<CrashCourse> productList) {
        this.mContext = mContext;
        this.mProductList = productList;
        mSelectedItems = new SparseBooleanArray();
        dateFormatter = new SimpleDateFormat("dd-MM-yyyy");
        dateFormatter1 = new SimpleDateFormat("yyyy-MM-dd");
        dateFormatter.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));

        // A preselected course from the activity marks position 1, the first product row, as
        // checked before any bind.
        if(PurchaseCCActivity.selectedId != -1){
            mSelectedItems.put(1,true);
        }
    }

    /**
     * Marks the row last opened via its title or info text, using selectedPosition recorded by
     * those click handlers.
     */
    public void checkItem(){

        mSelectedItems.put(selectedPosition,true);
    }

    public void unCheckItem(){
        mSelectedItems.put(selectedPosition,false);
    }
    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getCoupon() {
        return coupon;
    }

    public void setCoupon(int coupon) {
        this.coupon = coupon;
    }

    public boolean isCoupon() {
        return isCoupon;
    }

    public void setCoupon(boolean coupon) {
        isCoupon = coupon;
    }

    public boolean isWalletSelected (){
        return isWallet;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    /**
     * Walks positions 1 to size and maps each checked one to the product at position − 1, so the
     * result holds product ids in list order; missing keys read as false.
     */
    public ArrayList<Integer> getSelectedProducts(){
        ArrayList<Integer> selectedProduct = new ArrayList<>();
        for(int i = 1;i <= mProductList.size(); i++){
            if(mSelectedItems.get(i)){
                selectedProduct.add(mProductList.get(i -1).getmId());
            }
        }
        return selectedProduct;
    }

    public boolean isIstcChecked() {
        return istcChecked;
    }

    public void setOnSelectionChangeListener(OnSelectionChangeListener onSelectionChangeListener) {
        this.onSelectionChangeListener = onSelectionChangeListener;
    }

    /**
     * updateRedeemWallet runs on a wallet checkbox click, applyCoupon on a tap of the coupon line,
     * and updateFinalPrice after a product checkbox click or coupon removal; its return value is
     * not used here.
     */
    public interface OnSelectionChangeListener {
        void updateRedeemWallet();
        void applyCoupon();
        int updateFinalPrice();
    }

    /**
     * Discounted total minus coupon, without the wallet deduction the footer applies; with
     * discount 800 and coupon 50 this returns 750.
     */
    public int getFinalPayment(){

        return discount - coupon;
    }
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_FOOTER = 2;
    private static final int TYPE_ITEM = 1;

    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return TYPE_HEADER;

        // With an empty list, position 1 is size+1 and so becomes the footer, giving a two-row
        // header and footer layout.
        if(position == (mProductList.size() + 1))
            return TYPE_FOOTER;

        return TYPE_ITEM;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if (viewType == TYPE_HEADER) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cc_purchase_list_header, parent, false);
        }
        else if (viewType == TYPE_FOOTER) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cc_purchase_list_footer, parent, false);
        }
        else{
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cc_purchase_list_item, parent, false);
        }
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        if(getItemViewType(position) == TYPE_HEADER){
            // Reads the box state after the click toggles it, then lets the activity recompute
            // wallet redemption.
            holder.walletCb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isWallet = ((CheckBox)view).isChecked();
                    onSelectionChangeListener.updateRedeemWallet();
                }
            });

            holder.offers.getSettings();
            holder.offers.setBackgroundColor(mContext.getResources().getColor(R.color.app_background));
            // The offer HTML comes from the activity; the text "null" (any case) means there is no
            // offer, so the WebView and both dividers are hidden.
            holder.offers.loadData(PurchaseCCActivity.latestOffer, "text/html",null);

            if(PurchaseCCActivity.latestOffer.equalsIgnoreCase("null")){
                holder.offers.setVisibility(View.GONE);
                holder.itemView.findViewById(R.id.divider).setVisibility(View.INVISIBLE);
                holder.itemView.findViewById(R.id.divider2).setVisibility(View.INVISIBLE);
            }

            // A zero balance forces the box off, blocks clicks and dims it to 40%; otherwise it is
            // shown checked.
            if(PurchaseCCActivity.walletBalance == 0) {
                holder.walletCb.setChecked(false);
                holder.walletCb.setClickable(false);
                holder.walletCb.setAlpha(.4f);
                holder.walletCb.setActivated(false);

            }else{
                holder.walletCb.setChecked(true);
                holder.walletCb.setActivated(true);
            }
            holder.walletInfo.setText("Redeem Samajho Cash: " + "\u20B9" + PurchaseCCActivity.walletBalance);
        }

        if(getItemViewType(position) == TYPE_FOOTER){

            final TextView couponCode =  holder.itemView.findViewById(R.id.coupon_name);

            holder.totalPrice.setText("\u20B9" + price);
            // Shows the savings, list total minus discounted total: price 1000 and discount 800
            // give "- ₹200".
            holder.discount.setText("- \u20B9" + (price - discount));

            // The listener is attached before the forced setChecked(true), so if the box was
            // unchecked the change is recorded and istcChecked becomes true.
            holder.termCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                    istcChecked = b;
                }
            });
            holder.termCb.setChecked(true);
            // Wallet line shows the smaller of discounted total and wallet amount used: discount
            // 800 with wbalUsed 100 shows "- ₹100".
            if (discount <= PurchaseCCActivity.wbalUsed)
                holder.wallet.setText("- \u20B9" + discount);
            else
            holder.wallet.setText("- \u20B9" + PurchaseCCActivity.wbalUsed);

            // Final price is clamped at zero: 800 − 100 − 50 shows ₹650, while 80 − 100 − 0 shows
            // ₹0.
            if (discount - PurchaseCCActivity.wbalUsed - coupon > 0)
                holder.finalPrice.setText("\u20B9" + (discount - PurchaseCCActivity.wbalUsed - coupon));
            else holder.finalPrice.setText("\u20B90");

            if(isCoupon){
                holder.couponDiscount.setText("-\u20B9" + coupon);
            }else{
                holder.couponDiscount.setText("Apply Coupon");
            }

            holder.couponDiscount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    onSelectionChangeListener.applyCoupon();
                }
            });

            holder.itemView.findViewById(R.id.tandc_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putExtra("productId", -1);
                    intent.setClass(mContext, FaqActivity.class);
                    mContext.startActivity(intent);
                }
            });

            if(isCoupon){

               couponCode.setVisibility(View.VISIBLE);
                couponCode.setText(PurchaseCCActivity.couponCode);
            } else {
                couponCode.setVisibility(View.INVISIBLE);
            }
            // Tapping the shown coupon code removes it: clears the flag, amount and the activity's
            // code, rebinds only the footer at size+1, then asks the activity to recompute.
            couponCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    isCoupon = false;
                    coupon = 0;
                    PurchaseCCActivity.couponCode = "";
                    notifyItemChanged(mProductList.size() + 1);
                    onSelectionChangeListener.updateFinalPrice();
                }
            });

        }

        if(getItemViewType(position) == TYPE_ITEM) {
            // Product rows start at position 1, hence the −1 offset.
            final CrashCourse product = mProductList.get(position - 1);
            // Percentage off the list price: list 500 and discounted 400 give 20, shown as "20%
            // Discount".
            float dis = (float)(product.getmCCPrice() - product.getmCCDiscountPrice())/(product.getmCCPrice())*100;
            String fPrice = "\u20B9" + product.getmCCPrice();
            String lPrice = "  \u20B9" + product.getmCCDiscountPrice() + "\n";
            String ofPrice = Math.round(dis) + "% Discount";

            // With no discount, the struck-out list price and the percentage are blanked, leaving
            // only the discounted price.
            if(product.getmCCPrice() == product.getmCCDiscountPrice()) {
                fPrice = "";
                ofPrice = "";
            }
            setCustomString(holder.amountInfo, fPrice, lPrice,ofPrice,mContext.getResources().getColor(R.color.ques_blue));

            holder.title.setText(product.getmTitle());
            holder.info.setText( product.getmCourseCount() + " Lectures  \u2022  " + product.getmQuizCount() + " Quiz");

            // Records this row in selectedPosition and opens the course detail for result with
            // request code 100, passing whether the row is currently checked.
            holder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    selectedPosition = position;
                    Intent intent = new Intent();
                    intent.setClass(mContext, CrashCourseViewActivity.class);
                    intent.putExtra("purchaseActivity",true);
                    intent.putExtra("isAdded", mSelectedItems.get(position));
                    intent.putExtra("productId", product.getmId());
                    intent.putExtra("infoText", product.getmCourseCount() + " Lectures" +"  \u2022  " + product.getmQuizCount() + " Quiz" + "  \u2022  " + "PDF Notes");
                    ((AppCompatActivity) mContext).startActivityForResult(intent, 100);
                }
            });

            holder.info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    selectedPosition = position;
                    Intent intent = new Intent();
                    intent.setClass(mContext, CrashCourseViewActivity.class);
                    intent.putExtra("purchaseActivity",true);
                    intent.putExtra("isAdded", mSelectedItems.get(position));
                    intent.putExtra("productId", product.getmId());
                    intent.putExtra("infoText", product.getmCourseCount() + " Lectures" +"  \u2022  " + product.getmQuizCount() + " Quiz" + "  \u2022  " + "PDF Notes");
                    ((AppCompatActivity) mContext).startActivityForResult(intent, 100);
                }
            });
            // Because this listener is attached before the setChecked calls below, any state
            // change made there also goes through it and moves price and discount by this
            // product's prices.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    selectView(position,b);
                    if(b){
                        price += product.getmCCPrice();
                        discount += product.getmCCDiscountPrice();
                    } else {
                        price -= product.getmCCPrice();
                        discount -= product.getmCCDiscountPrice();
                    }
                }
            });

            // Click fires after the checked-change listener, so totals are already adjusted when
            // updateFinalPrice is called.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    boolean isChecked = ((CheckBox)view).isChecked();
                    if(isChecked){
                        selectView(position, true);
                    }else {
                        selectView(position, false);
                    }
                    onSelectionChangeListener.updateFinalPrice();
                }
            });

            // The box is set on every bind since holders are recycled and would otherwise keep
            // another row's state.
            if (mSelectedItems.get(position)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }

            // A non-null expiry marks an owned course: the checkbox is hidden and the price text
            // is replaced by the expiry date, e.g. "2024-03-05" read as yyyy-MM-dd is shown as
            // "till 05-03-2024".
            if(product.getExpireDate() != null){

                holder.checkBox.setVisibility(View.INVISIBLE);
                try {

                    holder.amountInfo.setTextSize(12);
                    holder.amountInfo.setText("Bought already" + '\n' + "till " + dateFormatter.format(dateFormatter1.parse(product.getExpireDate())));

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }else{
                // Restores visibility on recycled holders that last showed an owned course.
                holder.checkBox.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Two extra rows for the header and footer.
        return mProductList.size() + 2;
    }

    /**
     * Joins the three parts and styles them by offsets: list price grey, struck out and 0.7 size;
     * discounted price bold; percentage colored and 0.6 size. With "₹500" (4 chars) and "  ₹400\n"
     * (7 chars) the bold range is 4 to 11 and the percentage starts at 11; empty parts give
     * zero-length spans.
     */
    private void setCustomString(TextView textView, String fPrice, String lPrice,String ofPrice,int textColor) {

        textView.setTextSize(16);
        SpannableString spannableString = new SpannableString(fPrice + lPrice + ofPrice);
        Spannable spannable = getCustomSpann1(mContext.getResources().getColor(R.color.grey_color), 0, fPrice.length(),spannableString);
        spannable = getCustomSpann(textColor,fPrice.length() + lPrice.length(),fPrice.length() + lPrice.length() + ofPrice.length(),spannable);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), fPrice.length(), fPrice.length() + lPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
    }

    private Spannable getCustomSpann1(int color,int start,int end,Spannable spannable){

        spannable.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new StrikethroughSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new RelativeSizeSpan(0.7f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return  spannable;
    }
    private Spannable getCustomSpann(int color,int start,int end,Spannable spannable){

        spannable.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new RelativeSizeSpan(0.6f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return  spannable;
    }

    /**
     * Counts true flags at positions size+1 down to 1, skipping the header at 0.
     */
    public int getSelectedCount() {
        SparseBooleanArray selectedItem = mSelectedItems;
        new ArrayList<Integer>();
        int i;
        int s= 0;
        for (i = getItemCount()-1; i > 0; i--) {
            if (selectedItem.get(i)) {
                s++;
            }
        }
        return s;
    }

    /**
     * Both branches store the value under the position; false entries stay in the array, which the
     * readers above treat the same as absent keys.
     */
    public void selectView(int position, boolean value) {
        if (value)
            mSelectedItems.put(position, value);
        else
            mSelectedItems.put(position, value);

    }
}
