/*
 * Binds project beans to recycled list rows and section headers. getItemView inflates or reuses a
 * row and keeps its child views in an ItemHolder stored as the view's tag. It then resets shared
 * state and applies, in order, progress, rate, tags, status styling, countdown and reminder, H5
 * page and wallet styling, so later steps override earlier ones. getHeaderView does the same for a
 * header row, using a HeaderHolder and the category array indexed by the bean's group. The static
 * helpers tell whether a bean is the wallet entry or upcoming, and route a row click to the
 * project screen with a statistics event.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvirio.mars.R;
import com.zenvirio.mars.bean.ProjectBean;
import com.zenvirio.mars.bean.ProjectCategoryBean;
import com.zenvirio.mars.bean.StatisticBean;
import com.zenvirio.mars.view.AutoProgressIndicator;
import com.zenvirio.mars.view.Circle;
import com.zenvirio.mars.view.CountDownView;

import java.util.Locale;
import java.util.Map;

/**
 * Holds no fields of its own; all per-row state lives in the holders attached to each row view, so
 * one instance can serve every row.
 */
public class ProjectListRenderer implements ItemRenderer {

    /**
     * Returns the row view for bean, reusing convertView when the list passes one back. A reused
     * row keeps whatever the previous bean set, so each branch below must set every visibility,
     * text and colour it depends on. The block of resets that follows covers the views that only
     * some branches change. The method also writes to the bean: a null count becomes 0 and
     * isShowProgressed becomes true.
     */
    @Override
    public View getItemView(View convertView, ViewGroup parent, final ProjectBean bean, Map<String, CountDownView.Ticker> tickers) {
        ItemHolder holder;
        final Context context = parent.getContext();
        // A new row gets a holder that looks up its children once. A reused row must have been
        // made here, because its tag is cast straight to ItemHolder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_project_list_item, parent, false);
            holder = new ItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        // Restore the views that the countdown branch hides and clear the corner tag that only
        // some beans set, so a recycled row does not carry them over.
        holder.bottomProgress.setMax(100);
        holder.buyRateText.setVisibility(View.VISIBLE);
        holder.buyRateMarkText.setVisibility(View.VISIBLE);
        holder.progressIndicator.setVisibility(View.VISIBLE);
        holder.progressBackground.setVisibility(View.VISIBLE);
        holder.tagText.setText("");
        holder.tagText.setBackgroundResource(0);
        // Progress label rules. Any percent strictly between 0 and 1 shows as 1, so a started
        // project never reads 0. A value of 100 or more shows 100. Otherwise the label rounds half
        // up, except at 99, which is truncated so the label only reaches 100 when the percent
        // does. For example 45.5 shows 46, 45.4 shows 45 and 99.8 shows 99. The bar takes the
        // truncated integer, so 45.9 sets it to 45.
        if (0 < bean.percent && bean.percent < 1) {
            holder.progressCircle.setProgress(1);
            holder.buyRateText.setText("1");
            holder.bottomProgress.setProgress(1);
        } else {
            holder.progressCircle.setProgress(0);
            holder.bottomProgress.setProgress((int) bean.percent);
            if (bean.percent >= 100) {
                holder.buyRateText.setText("100");
            } else {
                int wholePercent = (int) bean.percent;
                double fraction = bean.percent - wholePercent;
                if (wholePercent == 99) {
                    //如果99 则不进行四舍五入
                    holder.buyRateText.setText("" + wholePercent);
                } else {
                    if (fraction < 0.5) {
                        holder.buyRateText.setText("" + wholePercent);
                    } else {
                        wholePercent++;
                        holder.buyRateText.setText("" + wholePercent);
                    }
                }
            }
        }
        // The indicator copies the bar's value now, before the status branches below may reset the
        // bar to 0, so it keeps the percent-based value.
        holder.progressIndicator.setProgress(holder.bottomProgress.getProgress());
        holder.nameText.setText(bean.title);
        // Two decimals in the default locale, so the decimal separator follows the device; 8.5
        // becomes "8.50%". The subsidy branches below may overwrite this text.
        holder.rateText.setText(String.format(Locale.getDefault(), "%.2f", bean.userInterest) + "%");
        holder.leaveTimeText.setText(String.format(Locale.getDefault(), " %s", bean.duration));
        // The remind button stays hidden unless the countdown branch below decides to show it.
        holder.remindButton.setVisibility(View.GONE);
        // Shows up to two tags. No tags hide both views, one tag shows only the first, and two or
        // more show the first two and ignore the rest.
        if (bean.titleTag != null && bean.titleTag.length > 0) {
            holder.tag1Text.setVisibility(View.VISIBLE);
            holder.tag1Text.setText(bean.titleTag[0]);
            if (bean.titleTag.length >= 2) {
                holder.tag2Text.setVisibility(View.VISIBLE);
                holder.tag2Text.setText(bean.titleTag[1]);
            } else {
                holder.tag2Text.setVisibility(View.GONE);
            }
        } else {
            holder.tag1Text.setVisibility(View.GONE);
            holder.tag2Text.setVisibility(View.GONE);
        }
        // A status above 2 takes the greyed branch; 2 or below takes the selling branch.
        if (bean.status > 2) {//已关闭的
            holder.fullImage.setVisibility(View.VISIBLE);
            holder.interestText.setVisibility(View.GONE);
            holder.tag1Text.setTextColor(Color.parseColor("#999999"));
            holder.tag2Text.setTextColor(Color.parseColor("#999999"));
            //----------标签灰色背景---------------------------------------------------------------------------//
            if (bean.titleTag != null && bean.titleTag.length > 0) {
                if (bean.titleTag.length >= 2) {
                    // Small dot drawable to the left of the second tag, sized to a 2dp square;
                    // setCompoundDrawables draws nothing without explicit bounds, unlike the
                    // WithIntrinsicBounds variant.
                    final Drawable dark = context.getResources().getDrawable(R.drawable.index_small_dark_bg); //设置左边的小图标
                    int w = DisplayUtils.dpToPx(context, 2);
                    dark.setBounds(0, 0, w, w);  //四个参数按顺序分别是左上右下
                    holder.tag2Text.setCompoundDrawables(dark, null, null, null); //设置左图标
                }
            }
            //----------------基础收益和递增利率---------------------------------------------------------//
            if (!TextUtils.isEmpty(bean.userPlatformSubsidy) && !bean.userPlatformSubsidy.equals("null")) {
                // The subsidy arrives as a string. An empty value or the literal "null" counts as
                // no subsidy. Any other non-numeric text makes Double.valueOf throw
                // NumberFormatException out of this method.
                double subsidy = Double.valueOf(bean.userPlatformSubsidy);
                // A positive subsidy splits the shown rate: rateText shows userInterest minus the
                // subsidy, and subsidyText shows the subsidy, here without a percent sign. For
                // userInterest 9.0 and subsidy "1.5" that gives "7.50%" and "1.50". Zero or less
                // hides the subsidy views and leaves the full rate.
                if (subsidy > 0) {
                    holder.subsidyAddText.setVisibility(View.VISIBLE);
                    holder.subsidyText.setVisibility(View.VISIBLE);
                    holder.subsidyPercentText.setVisibility(View.GONE);
                    holder.subsidyText.setText(String.format(Locale.getDefault(), "%.2f", subsidy));
                    holder.rateText.setText(String.format(Locale.getDefault(), "%.2f", bean.userInterest - subsidy) + "%");
                } else {
                    holder.subsidyAddText.setVisibility(View.GONE);
                    holder.subsidyText.setVisibility(View.GONE);
                    holder.subsidyPercentText.setVisibility(View.GONE);
                }
            } else {
                holder.subsidyAddText.setVisibility(View.GONE);
                holder.subsidyText.setVisibility(View.GONE);
                holder.subsidyPercentText.setVisibility(View.GONE);
            }
            // Greyed rows swap the coloured circle for the second circle, painted grey and at zero
            // progress.
            holder.progressCircle.setVisibility(View.GONE);
            holder.progressCircle2.setVisibility(View.VISIBLE);
            holder.progressCircle2.setPaintColor(Color.parseColor("#aeaeae"));
            holder.progressCircle2.setProgress(0);
            holder.logoImage.setVisibility(View.VISIBLE);
            //----------------判断已售罄还是已还款---------------------------------------------------------//
            if (bean.status == 5) {
                // Status 5 uses the repayment stamp and hides the duration; every other status
                // above 2 uses the full stamp. Both keep the countdown hidden and zero the bar.
                holder.fullImage.setImageResource(R.drawable.tag_repayment);
                holder.leaveTimeText.setVisibility(View.INVISIBLE);
                holder.countdownLayout.setVisibility(View.GONE);
                holder.normalLayout.setVisibility(View.VISIBLE);
                holder.bottomProgress.setProgress(0);
            } else {
                holder.fullImage.setImageResource(R.drawable.tag_full);
                holder.leaveTimeText.setVisibility(View.VISIBLE);
                holder.leaveTimeNameText.setVisibility(View.VISIBLE);
                holder.leaveTimeDayText.setVisibility(View.VISIBLE);
                holder.countdownLayout.setVisibility(View.GONE);
                holder.normalLayout.setVisibility(View.VISIBLE);
                holder.bottomProgress.setProgress(0);
            }
            // The colours below are applied in several passes, and where a view is set more than
            // once the last call decides. So rate and subsidy texts end black, while rightNowText
            // and the progress labels end grey.
            int orange = context.getResources().getColor(R.color.ff6e42);
            int black = context.getResources().getColor(R.color.new_3);
            int grey = context.getResources().getColor(R.color.ae);
            int indicatorColor = context.getResources().getColor(R.color.progress_indicator);
            holder.rateText.setTextColor(orange);
            holder.ratePercentText.setTextColor(orange);
            holder.leaveTimeText.setTextColor(black);
            holder.rightNowText.setTextColor(black);
            holder.nameText.setTextColor(black);
            holder.buyRateText.setTextColor(indicatorColor);
            holder.buyRateMarkText.setTextColor(indicatorColor);
            holder.logoImage.setImageResource(R.drawable.bank_logo_grey);
            holder.investLimitText.setTextColor(grey);
            holder.showRateText.setTextColor(grey);
            holder.limitInvestText.setTextColor(grey);
            holder.progressCircle.setProgress(0);
            //--------------------------新人优惠--------------------------------------------------------//
            if (bean.newPreferential >= 0) {
                // A non-negative newPreferential is formatted into the corner tag. Otherwise a
                // bean with purchases gets only the background, over the empty text set at the
                // top.
                String percent = ConfigHelper.formatPreferential(bean.newPreferential);
                holder.tagText.setText(percent);
                holder.tagText.setBackgroundResource(R.color.new_9);
            } else if (bean.buyTimes > 0) {
                holder.tagText.setBackgroundResource(R.color.new_9);
            }
            holder.rateText.setTextColor(orange);
            holder.rightNowText.setTextColor(grey);
            holder.ratePercentText.setTextColor(orange);
            holder.subsidyAddText.setTextColor(orange);
            holder.subsidyText.setTextColor(orange);
            holder.subsidyPercentText.setTextColor(orange);
            holder.buyRateText.setTextColor(grey);
            holder.buyRateMarkText.setTextColor(grey);
            holder.investLimitText.setTextColor(grey);
            holder.showRateText.setTextColor(grey);
            holder.limitInvestText.setTextColor(grey);
            // Greyed rows hide the limit and right-now texts; the selling branch shows them again.
            holder.limitInvestText.setVisibility(View.GONE);
            holder.rightNowText.setVisibility(View.GONE);
            holder.rateText.setTextColor(black);
            holder.ratePercentText.setTextColor(black);
            holder.subsidyAddText.setTextColor(black);
            holder.subsidyText.setTextColor(black);
            holder.subsidyPercentText.setTextColor(black);
        } else {
            //销售中的标签
            holder.tag1Text.setTextColor(Color.parseColor("#ff534c"));
            holder.tag2Text.setTextColor(Color.parseColor("#ff534c"));
            //----------标签yellow背景---------------------------------------------------------------------//
            if (bean.titleTag != null && bean.titleTag.length > 0) {
                if (bean.titleTag.length >= 2) {
                    // Same 2dp dot as the greyed branch, drawn from the selling-state drawable.
                    final Drawable yellow = context.getResources().getDrawable(R.drawable.index_small_yellow_bg); //设置左边的小图标
                    int w = DisplayUtils.dpToPx(context, 2);
                    yellow.setBounds(0, 0, w, w);  //四个参数按顺序分别是左上右下
                    holder.tag2Text.setCompoundDrawables(yellow, null, null, null); //设置左图标
                }
            }
            // Show again what the greyed branch hides, since this row may last have held a greyed
            // bean.
            holder.limitInvestText.setVisibility(View.VISIBLE);
            holder.rightNowText.setVisibility(View.VISIBLE);
            //----------------销售中的收益--------------------------------------------------------------//
            if (!TextUtils.isEmpty(bean.userPlatformSubsidy) && !bean.userPlatformSubsidy.equals("null")) {
                // Same subsidy split as the greyed branch, but here subsidyText carries a percent
                // sign.
                double subsidy = Double.valueOf(bean.userPlatformSubsidy);
                if (subsidy > 0) {
                    holder.subsidyAddText.setVisibility(View.VISIBLE);
                    holder.subsidyText.setVisibility(View.VISIBLE);
                    holder.subsidyPercentText.setVisibility(View.GONE);
                    holder.subsidyText.setText(String.format(Locale.getDefault(), "%.2f", subsidy) + "%");
                    holder.rateText.setText(String.format(Locale.getDefault(), "%.2f", bean.userInterest - subsidy) + "%");
                } else {
                    holder.subsidyAddText.setVisibility(View.GONE);
                    holder.subsidyText.setVisibility(View.GONE);
                    holder.subsidyPercentText.setVisibility(View.GONE);
                }
            } else {
                holder.subsidyAddText.setVisibility(View.GONE);
                holder.subsidyText.setVisibility(View.GONE);
                holder.subsidyPercentText.setVisibility(View.GONE);
            }
            // INVISIBLE rather than GONE keeps the stamp's space in the layout, so the row does
            // not shift between states.
            holder.fullImage.setVisibility(View.INVISIBLE);
            holder.leaveTimeText.setVisibility(View.VISIBLE);
            holder.leaveTimeNameText.setVisibility(View.VISIBLE);
            holder.leaveTimeDayText.setVisibility(View.VISIBLE);
            int orange = context.getResources().getColor(R.color.ff6e42);
            int black = context.getResources().getColor(R.color.new_3);
            int grey = context.getResources().getColor(R.color.ae);
            int indicatorColor = context.getResources().getColor(R.color.progress_indicator);
            holder.rateText.setTextColor(orange);
            holder.ratePercentText.setTextColor(orange);
            holder.subsidyAddText.setTextColor(orange);
            holder.subsidyText.setTextColor(orange);
            holder.subsidyPercentText.setTextColor(orange);
            holder.leaveTimeText.setTextColor(black);
            holder.nameText.setTextColor(black);
            holder.rightNowText.setTextColor(black);
            holder.buyRateText.setTextColor(indicatorColor);
            holder.buyRateMarkText.setTextColor(indicatorColor);
            holder.investLimitText.setTextColor(grey);
            holder.showRateText.setTextColor(grey);
            holder.limitInvestText.setTextColor(grey);
            holder.logoImage.setVisibility(View.VISIBLE);
            holder.logoImage.setImageResource(R.drawable.bank_logo_normal);
            holder.progressCircle.setVisibility(View.VISIBLE);
            holder.progressCircle2.setVisibility(View.GONE);
            //--------------------------新人优惠--------------------------------------------------------//
            if (bean.newPreferential >= 0) {
                // In the selling state the preferential tag uses a drawable background instead of
                // the plain colour used for greyed rows.
                String percent = ConfigHelper.formatPreferential(bean.newPreferential);
                holder.tagText.setText(percent);
                holder.tagText.setBackgroundResource(R.drawable.index_middle_tab_bg);
            } else if (bean.buyTimes > 0) {
                holder.tagText.setBackgroundResource(R.color.new_9);
            }
            //----------------------------------新手专享--------------------------------------------------//
            if (bean.isCountdown == 0) {//正常数值
                // An isCountdown of 0 shows the normal block. Any other value shows the countdown
                // only while count is above 2.
                holder.countdownLayout.setVisibility(View.GONE);
                holder.normalLayout.setVisibility(View.VISIBLE);
            } else {//新手专享天数
                // A missing count is treated as zero and written back into the bean, so the check
                // below falls to the normal block.
                if (bean.count == null) {
                    bean.count = 0L;
                }
                if (bean.count > 2) {
                    holder.countdownLayout.setVisibility(View.VISIBLE);
                    holder.normalLayout.setVisibility(View.GONE);
                    //-----------------倒计时部分----------------------------------------------------------//
                    long hour = bean.count / 1000 / 3600;
                    long minute = (bean.count / 1000 - hour * 3600) / 60;
                    long second = bean.count / 1000 - hour * 3600 - minute * 60;
                    String str = "";
                    if (hour < 10) {
                        str += "<FONT COLOR='#333333'>0" + hour + "</FONT><FONT COLOR='#999999'>时 </FONT>";
                    } else {
                        str += "<FONT COLOR='#333333'>" + hour + "</FONT><FONT COLOR='#999999'>时 </FONT>";
                    }
                    if (minute < 10) {
                        str += "<FONT COLOR='#333333'>0" + minute + "</FONT><FONT COLOR='#999999'>分 </FONT>";
                    } else {
                        str += "<FONT COLOR='#333333'>" + minute + "</FONT><FONT COLOR='#999999'>分 </FONT>";
                    }
                    if (second < 10) {
                        str += "<FONT COLOR='#333333'>0" + second + "</FONT><FONT COLOR='#999999'>秒</FONT>";
                    } else {
                        str += "<FONT COLOR='#333333'>" + second + "</FONT><FONT COLOR='#999999'>秒</FONT>";
                    }
                    holder.countdownText.setText(Html.fromHtml(str));
                    // While the countdown shows, the percent label and bottom indicator are
                    // hidden; the resets at the top bring them back for the next bean.
                    holder.buyRateText.setVisibility(View.GONE);
                    holder.buyRateMarkText.setVisibility(View.GONE);
                    holder.progressIndicator.setVisibility(View.GONE);
                    holder.progressBackground.setVisibility(View.GONE);
                    //------------订阅提醒--------------------------------------------------------------------//
                    boolean atLeastFiveMinutesLeft = hour > 0 || minute > 4;
                    if (bean.canSubscribe == 1 && atLeastFiveMinutesLeft) {
                        holder.remindButton.setVisibility(View.VISIBLE);
                        //----------------dialog普通提示框------------------------------------------------------------------//
                        final ConfirmDialog confirmDialog = new ConfirmDialog(context);
                        // The string stored under the project id marks a subscription; an empty
                        // value means the project is not subscribed yet.
                        if (TextUtils.isEmpty(ConfigHelper.getString("" + bean.id))) {
                            holder.remindButton.setText("开售提醒");
                            holder.remindButton.setTextColor(Color.parseColor("#ff534c"));
                            holder.remindButton.setBackgroundResource(0);
                            holder.remindButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Checked again on tap, because the flag may have been stored
                                    // after the row was bound.
                                    if (TextUtils.isEmpty(ConfigHelper.getString("" + bean.id))) {
                                        String confirmText = "确定";
                                        //------------判断是否允许使用提醒权限------------------------------------------------------------------//
                                        if (ConfigHelper.isRemindEnabled()) {
                                            // Mode 1 is a plain confirmation with no cancel
                                            // button. Mode 2 first asks for reminder access, with
                                            // allow and deny buttons.
                                            confirmDialog.setMode(1);
                                            confirmDialog.setCancelButton("",null,View.GONE);
                                        } else {
                                            confirmDialog.setMode(2);
                                            confirmDialog.setTitle("示例应用想要访问您的闹钟");
                                            confirmText = "允许";
                                            confirmDialog.setCancelButton("不允许",null,View.VISIBLE);
                                        }
                                        confirmDialog.setConfirmButton(confirmText, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Confirming takes two steps. When reminders are not
                                                // yet enabled, the first press enables them and
                                                // turns the same dialog into the plain confirmation
                                                // without closing it. The next press takes the else
                                                // path.
                                                if (!ConfigHelper.isRemindEnabled()) {
                                                    ConfigHelper.enableRemind();
                                                    confirmDialog.setMode(1);
                                                    confirmDialog.setCancelButton("",null,View.GONE);
                                                    confirmDialog.setConfirmText("确定");
                                                } else {
                                                    String projStr = ConfigHelper.getString("" + bean.id);
                                                    Log.i("infos", DateFormatUtils.formatDateTime(bean.startTime) + "===");
                                                    // Only a project not yet marked gets a reminder, and
                                                    // only if its start time is still ahead of the
                                                    // device clock. The id is marked "true" either way,
                                                    // so a past start time is recorded as subscribed
                                                    // without scheduling anything. The button keeps its
                                                    // label until the row is bound again.
                                                    if (TextUtils.isEmpty(projStr)) {
                                                        long currentTime = System.currentTimeMillis();
                                                        if (bean.startTime > currentTime) {
                                                            ConfigHelper.addReminder(context, "" + bean.remindText, bean.startTime);
                                                        }
                                                        ConfigHelper.putString("" + bean.id, "true");
                                                        confirmDialog.dismiss();
                                                    }
                                                }
                                            }
                                        });
                                        confirmDialog.show();
                                    }
                                }
                            });
                        } else {
                            // A subscribed project shows a fixed grey label on a white background.
                            holder.remindButton.setText("已订阅");
                            holder.remindButton.setTextColor(Color.parseColor("#666666"));
                            holder.remindButton.setBackgroundResource(R.color.white);
                            // A recycled row drops the previous project's reminder tap; taps go
                            // to the row, as on a new one.
                            holder.remindButton.setOnClickListener(null);
                            holder.remindButton.setClickable(false);
                        }
                        // With the remind button shown, the countdown block is pinned left with a
                        // 15dp left margin and a 22dp top margin. Otherwise it is centred with
                        // only the 22dp top margin. New params replace the old ones on every
                        // binding.
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        layoutParams.setMargins(DisplayUtils.dpToPx(context, 15), DisplayUtils.dpToPx(context, 22), 0, 0);
                        holder.countdownLayout.setLayoutParams(layoutParams);
                    } else {
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        layoutParams.setMargins(0, DisplayUtils.dpToPx(context, 22), 0, 0);
                        holder.countdownLayout.setLayoutParams(layoutParams);
                    }
                } else {
                    // A count of 2 or less falls back to the normal block.
                    holder.countdownLayout.setVisibility(View.GONE);
                    holder.normalLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        // The flag is stored on the shared bean, not on the row, so it stays set for that project
        // whatever row shows it next.
        bean.isShowProgressed = true;
        // makeWebViewTransparent swaps in a fresh WebView when an H5 row is bound to another
        // project's page than it shows. The page is addressed by the project id.
        if (bean.isH5 == 1) {
            String h5Url = "https://wap.finance.example/AppBlock/plist/id/" + bean.id;
            // Comparing against the holder's last URL stops a rebinding of the same project from
            // reloading the page. Only a change replaces the WebView and loads, after which
            // holder.h5Url records the new page.
            if (!h5Url.equals(holder.h5Url)) {
                // Must run before loadUrl, because it replaces itemWebView; loading first would
                // target the destroyed view.
                holder.makeWebViewTransparent();
                holder.h5Url = h5Url;
                holder.itemWebView.loadUrl(h5Url);
            }
            // The detail block is INVISIBLE rather than GONE, so it still sizes the row under the
            // page.
            holder.detailLayout.setVisibility(View.INVISIBLE);
            holder.itemWebView.setVisibility(View.VISIBLE);
        } else {
            holder.detailLayout.setVisibility(View.VISIBLE);
            holder.itemWebView.setVisibility(View.GONE);
        }
        // The wallet entry (id -1) overrides the row built above: an icon before the name, grey
        // name text and a fixed subtitle, with the circles, logo, subsidy and duration hidden.
        if (isWalletProject(bean)) {
            holder.nameText.setText(bean.title);
            holder.nameText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.project_list_wallet_icon, 0, 0, 0);
            holder.nameText.setCompoundDrawablePadding(DisplayUtils.dpToPx(parent.getContext(), 5));
            holder.nameText.setTextColor(Color.rgb(153, 153, 153));
            holder.nameText.setGravity(Gravity.CENTER_VERTICAL);
            holder.leaveTimeNameText.setText("一元起存   随存随取");
            holder.leaveTimeText.setVisibility(View.GONE);
            holder.subsidyAddText.setVisibility(View.GONE);
            holder.subsidyText.setVisibility(View.GONE);
            holder.subsidyPercentText.setVisibility(View.GONE);
            holder.progressCircle.setVisibility(View.GONE);
            holder.progressCircle2.setVisibility(View.GONE);
            holder.rightNowImage.setVisibility(View.VISIBLE);
            holder.rightNowContainer.setVisibility(View.GONE);
            holder.logoImage.setVisibility(View.GONE);
            holder.rightNowText.setText("立即购买");
        } else {
            // Regular projects clear any wallet icon and padding a recycled row may still carry,
            // and restore a wrap-content height for the name.
            holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.nameText.setCompoundDrawablePadding(DisplayUtils.dpToPx(parent.getContext(), 0));
            holder.nameText.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.nameText.setGravity(Gravity.CENTER_VERTICAL);
            if (bean.repaymentSourceTitle != null) {
                // Bank names longer than five characters are cut to their first six and given an
                // ellipsis, so a ten-character name shows six characters plus "...".
                if (bean.acceptingBank.length() > 5) {
                    holder.leaveTimeNameText.setText(bean.acceptingBank.substring(0, 6) + "...");
                } else {
                    holder.leaveTimeNameText.setText(bean.acceptingBank);
                }
            }
            holder.leaveTimeNameText.setVisibility(View.GONE);
            holder.rightNowImage.setVisibility(View.GONE);
            // The amount is formatted by ConfigHelper with the grouping pattern #,###.
            holder.rightNowText.setText(ConfigHelper.formatNumber(bean.able, "#,###"));
            holder.rightNowContainer.setVisibility(View.VISIBLE);
            holder.bottomProgress.setMax(100);
            // The circle gets the truncated percent only in the selling state, but both circles
            // are hidden just below for every non-wallet row.
            if (bean.status > 2) {
                holder.progressCircle.setProgress(0);
            } else {
                holder.progressCircle.setProgress((int) bean.percent);
                holder.investLimitText.setVisibility(View.VISIBLE);
            }
            // Every non-wallet row ends with both circles, the logo, the right-now block and both
            // bottom bars hidden, whatever the status branch set.
            holder.progressCircle.setVisibility(View.GONE);
            holder.progressCircle2.setVisibility(View.GONE);
            holder.logoImage.setVisibility(View.GONE);
            holder.leaveTimeText.setVisibility(View.VISIBLE);
            holder.rightNowContainer.setVisibility(View.GONE);
            holder.progressIndicator.setVisibility(View.GONE);//底部进度条
            holder.bottomProgress.setVisibility(View.GONE);//底部进度条
        }
        return convertView;
    }

    /**
     * Keeps a row's child views so a recycled row is rebound without repeated lookups. It also
     * owns the row's current WebView and the URL last loaded into it.
     */
    public static class ItemHolder {
        public TextView nameText;
        public TextView rateText;//年利率
        public TextView ratePercentText;
        private TextView rightNowText;
        private Circle progressCircle;//项目进度圆
        private Circle progressCircle2;//项目进度圆
        private LinearLayout rightNowLayout;
        private ImageView rightNowImage;//购买项目按钮
        private LinearLayout rightNowContainer;
        private TextView buyRateText; //项目进度比例
        private TextView buyRateMarkText;//项目进度%
        private ImageView logoImage;
        private TextView interestText;
        private LinearLayout normalLayout;
        private RelativeLayout countdownLayout;//新手专享项目
        private TextView countdownText;//新手专享项目倒计时
        public TextView leaveTimeText;//项目投资期限
        public TextView leaveTimeNameText;//项目投资期限字
        public TextView leaveTimeDayText;//项目投资期限right
        public TextView subsidyAddText;
        public TextView subsidyText;//数值
        public TextView subsidyPercentText;//%
        public TextView tagText;//右上角标签
        public ImageView fullImage;//项目是否满的图片
        public View detailLayout;
        public View itemLayout;
        public WebView itemWebView;
        /** The page the item's WebView was last given. */
        private String h5Url;
        private ProgressBar bottomProgress;//底部进度条
        private AutoProgressIndicator progressIndicator;//底部进度条
        private TextView investLimitText;
        private TextView showRateText;
        private TextView limitInvestText;
        private TextView unitText;
        private TextView remindButton;//开售提醒
        private TextView tag1Text;//标签里面的文字第一个
        private TextView tag2Text;//标签里面的文字第2个
        private View progressBackground;

        /**
         * Looks up every child once and sets the asset typeface on the rate, subsidy, duration and
         * right-now texts.
         */
        public ItemHolder(View itemView) {
            Typeface lightTf = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/dinengschrift-alternate.ttf");
            nameText = (TextView) itemView.findViewById(R.id.project_list_item_name);
            rateText = (TextView) itemView.findViewById(R.id.project_list_item_rate);
            leaveTimeText = (TextView) itemView.findViewById(R.id.project_list_item_leave_time);
            leaveTimeNameText = (TextView) itemView.findViewById(R.id.project_list_item_leave_time_name);
            leaveTimeDayText = (TextView) itemView.findViewById(R.id.project_list_item_leave_time_day);
            tagText = (TextView) itemView.findViewById(R.id.project_list_item_tag);
            fullImage = (ImageView) itemView.findViewById(R.id.project_list_item_full);
            ratePercentText = (TextView) itemView.findViewById(R.id.project_list_item_rate_percent);
            detailLayout = itemView.findViewById(R.id.project_list_item_detail_layout);
            itemLayout = itemView.findViewById(R.id.project_list_item_layout);
            itemWebView = (WebView) itemView.findViewById(R.id.project_list_item_webView);
            rightNowText = (TextView) itemView.findViewById(R.id.project_detail_right_now);
            progressCircle = (Circle) itemView.findViewById(R.id.project_detail_circle);
            progressCircle2 = (Circle) itemView.findViewById(R.id.project_detail_circle2);
            rightNowLayout = (LinearLayout) itemView.findViewById(R.id.project_detail_right_now_layout);
            rightNowImage = (ImageView) itemView.findViewById(R.id.project_detail_right_now_image);
            // Same id as rightNowLayout, so both fields refer to one view.
            rightNowContainer = (LinearLayout) itemView.findViewById(R.id.project_detail_right_now_layout);
            buyRateText = (TextView) itemView.findViewById(R.id.project_list_buy_rate);
            buyRateMarkText = (TextView) itemView.findViewById(R.id.project_list_buy_rate_mark);
            logoImage = (ImageView) itemView.findViewById(R.id.project_list_logo);
            interestText = (TextView) itemView.findViewById(R.id.project_list_item_interest);
            normalLayout = (LinearLayout) itemView.findViewById(R.id.ll_pt);
            countdownLayout = (RelativeLayout) itemView.findViewById(R.id.ll_tj);
            countdownText = (TextView) itemView.findViewById(R.id.xt_js);
            subsidyAddText = (TextView) itemView.findViewById(R.id.x_add);
            subsidyText = (TextView) itemView.findViewById(R.id.x_count);
            subsidyPercentText = (TextView) itemView.findViewById(R.id.x_poent);
            bottomProgress = (ProgressBar) itemView.findViewById(R.id.auto_progress);
            progressIndicator = (AutoProgressIndicator) itemView.findViewById(R.id.auto_indicator);
            investLimitText = (TextView) itemView.findViewById(R.id.tv_invest_term_limit);
            showRateText = (TextView) itemView.findViewById(R.id.tv_show_rate);
            limitInvestText = (TextView) itemView.findViewById(R.id.tv_show__limite_invest);
            unitText = (TextView) itemView.findViewById(R.id.tv_unit);
            remindButton = (TextView) itemView.findViewById(R.id.tv_remind);
            tag1Text = (TextView) itemView.findViewById(R.id.tv_tag_1);
            tag2Text = (TextView) itemView.findViewById(R.id.tv_tag_2);
            progressBackground = itemView.findViewById(R.id.view_bg_progress);
            rateText.setTypeface(lightTf);
            subsidyText.setTypeface(lightTf);
            leaveTimeText.setTypeface(lightTf);
            rightNowText.setTypeface(lightTf);
        }

        /**
         * Replaces the item's WebView with one that ignores touches and focus and has a transparent
         * background, and destroys the one it replaces.
         */
        @SuppressLint("SetJavaScriptEnabled")
        public void makeWebViewTransparent() {
            // The old view is removed and destroyed first. The new one takes its layout params and
            // is appended as the parent's last child, because addView has no index. itemWebView is
            // reassigned at the end so later calls reach the new view.
            ViewGroup parent = (ViewGroup) itemWebView.getParent();
            parent.removeView(itemWebView);
            itemWebView.destroy();
            // Returning false from the touch methods lets touches on the page fall through to the
            // row, and a false isFocused keeps the page from reporting focus.
            WebView webView = new WebView(parent.getContext()) {
                @Override
                public boolean dispatchTouchEvent(@NonNull MotionEvent event) {
                    return false;
                }

                @Override
                public boolean onInterceptTouchEvent(MotionEvent ev) {
                    return false;
                }

                @Override
                public boolean onTouchEvent(MotionEvent event) {
                    return false;
                }

                @Override
                public boolean isFocused() {
                    return false;
                }
            };

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Each finished page gets a transparent background drawable, a transparent
                    // colour and zero alpha, so the row behind shows through.
                    view.setBackgroundDrawable(view.getContext().getResources().getDrawable(R.drawable.trans));
                    view.setBackgroundColor(Color.TRANSPARENT);
                    view.getBackground().setAlpha(0);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Links load inside the same view instead of being handed off; returning true
                    // tells WebView the load was handled here.
                    view.loadUrl(url);
                    return true;
                }
            });
            // JavaScript is on for row pages; the SetJavaScriptEnabled suppression on this method
            // covers this call.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDefaultTextEncodingName("utf-8");
            webView.setLayoutParams(itemWebView.getLayoutParams());
            webView.setHorizontalScrollBarEnabled(false);
            webView.setVerticalScrollBarEnabled(false);
            webView.setFocusable(false);
            parent.addView(webView);
            itemWebView = webView;
        }


    }

    /**
     * Binds a header row for the bean's group. categoryBeans must have an entry at bean.group, or
     * the array access throws ArrayIndexOutOfBoundsException. A reused convertView must carry a
     * HeaderHolder tag.
     */
    @Override
    public View getHeaderView(View convertView, ViewGroup parent, final ProjectBean bean, ProjectCategoryBean[] categoryBeans) {
        HeaderHolder holder;
        Context context = parent.getContext();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_project_list_header_item, parent, false);
            holder = new HeaderHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }

        final String title = categoryBeans[bean.group].categoryName;
        final String desc = categoryBeans[bean.group].categoryDesc;
        // Categories 2 and 3 show a link that opens ProjectListFragment with the bean's status
        // under _TYPE. Its title depends on whether the status is 5, and each click logs
        // statistics event 77. Other categories show the description and drop the listener, so a
        // recycled header does not keep the link.
        if (bean.categoryId == 2 || bean.categoryId == 3) {
            holder.moreText.setText("更多");
            holder.moreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("_TYPE", bean.status);
                    ProjectNavigator.startFragment(v.getContext(), ProjectListFragment.class, bean.status == 5 ? "已还款" : "已售罄", bundle);
                    StatisticBean.onEvent("77", "1");
                }
            });
        } else {
            holder.moreText.setText(desc);
            holder.moreText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.moreText.setOnClickListener(null);
        }

        // Each listed category sets a background but also hides the image. Any other id leaves the
        // image as a recycled header last had it.
        switch (bean.categoryId) {
            case 0:
                holder.headerImage.setBackgroundResource(R.color.ae);
                holder.headerImage.setVisibility(View.GONE);
                break;
            case 1:
                holder.headerImage.setBackgroundResource(R.drawable.view_header_progress_bg);
                holder.headerImage.setVisibility(View.GONE);
                break;
            case 2:
                holder.headerImage.setBackgroundResource(R.color.ae);
                holder.headerImage.setVisibility(View.GONE);
                break;
            case 3:
                holder.headerImage.setBackgroundResource(R.color.ae);
                holder.headerImage.setVisibility(View.GONE);
                break;
            case 4:
                holder.headerImage.setBackgroundResource(R.drawable.view_header_progress_bg);
                holder.headerImage.setVisibility(View.GONE);
                break;
            default:
                break;
        }


        // Clears any background drawable a recycled header may carry on its title.
        holder.nameText.setBackgroundDrawable(null);

        holder.nameText.setText(title);
        // Star images show only for a status of 2 or below, the same threshold that greys item
        // rows.
        if (bean.status > 2) {
            holder.leftStarImage.setVisibility(View.GONE);
            holder.rightStarImage.setVisibility(View.GONE);
        } else {
            holder.leftStarImage.setVisibility(View.VISIBLE);
            holder.rightStarImage.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Keeps the header row's children, looked up once per inflated header.
     */
    public static class HeaderHolder {
        public TextView nameText;
        public TextView moreText;
        public ImageView headerImage;//进度条背景图标
        public View topView;//顶部横折
        public ImageView leftStarImage;//比例图片左
        public ImageView rightStarImage;//右

        public HeaderHolder(View itemView) {
            nameText = (TextView) itemView.findViewById(R.id.project_list_header_item_name);
            moreText = (TextView) itemView.findViewById(R.id.project_list_header_item_more);
            headerImage = (ImageView) itemView.findViewById(R.id.iv_rechange);
            topView = itemView.findViewById(R.id.view_top);
            leftStarImage = (ImageView) itemView.findViewById(R.id.iv_star_left);
            rightStarImage = (ImageView) itemView.findViewById(R.id.iv_star_right);
        }
    }

    /**
     * The wallet entry is identified only by id -1; a null bean is not the wallet.
     */
    public static boolean isWalletProject(ProjectBean project) {
        return project != null && project.id == -1L;
    }

    /**
     * Upcoming means a non-H5 project whose start time is after the bean's own currentSystemTime,
     * not the device clock. A null bean is never upcoming.
     */
    public static boolean isUpcoming(ProjectBean project) {
        return project != null
                && project.isH5 == 0
                && project.startTime > project.currentSystemTime;

    }

    /**
     * Opens the project through ProjectNavigator with the list's context, then logs statistics
     * event 27 with the project id. Reading project.id requires a non-null project.
     */
    public static void onProjectClick(AdapterView<?> parent, View view, int position, final ProjectBean project) {
        ProjectNavigator.openProject(parent.getContext(), project);
        StatisticBean.onEvent("27", "1", project.id);
    }
}
