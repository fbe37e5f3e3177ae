/*
 * A consent dialog for the user agreement and privacy policy, shown by showPrivacy until the user
 * agrees once. Agreeing writes a flag to SharedPreferences so later showPrivacy calls skip the
 * dialog; refusing stores nothing, so the dialog appears again next time. The message text carries
 * two tappable, blue ranges that open PrivacyActivity, and each button reports to the listener
 * before dismissing.
 */
package com.garrorix.aaw.metronome.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.garrorix.aaw.metronome.R;
import com.garrorix.aaw.metronome.activity.PrivacyActivity;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;

public class PrivacyDialog extends Dialog {
    private QMUIAlphaImageButton negtiveBn;
    private QMUIAlphaImageButton positiveBn;
    private TextView messageTv;
    public OnClickBottomListener onClickBottomListener;

    public PrivacyDialog(Context context, OnClickBottomListener onClickBottomListener) {
        super(context, R.style.CustomDialog);
        this.onClickBottomListener = onClickBottomListener;
    }

    /**
     * 同意隐私协议
     */
    private void agreePrivacy(View v) {
        // Setting the flag to false is what makes showPrivacy return false and skip the dialog
        // from then on.
        getContext().getSharedPreferences("LuckyPrivacy", Context.MODE_PRIVATE).edit().putBoolean("first", false).apply();
        onClickBottomListener.onPositiveClick();
        dismiss();
    }

    /**
     * 拒绝隐私协议
     */
    private void refusePrivacy(View v) {
        onClickBottomListener.onNegtiveClick();
        dismiss();
    }

    private void initEvent() {
        positiveBn.setOnClickListener(this::agreePrivacy);
        negtiveBn.setOnClickListener(this::refusePrivacy);
    }

    private void initView() {
        // Must run after setContentView in onCreate, or these lookups find nothing.
        negtiveBn = findViewById(R.id.negtive);
        positiveBn = findViewById(R.id.positive);
        messageTv = findViewById(R.id.message);
    }

    private void refreshView() {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        // The span offsets below depend on this text: 9..13 and 16..20 cover the four characters
        // inside the first and second title brackets, so editing the text means updating those
        // offsets.
        spannableStringBuilder.append("请您先阅读并了解《用户协议》和《隐私政策》" +
                "我们将严格按照上述协议为您提供服务，保护您的信息安全，点击“同意”即表示您已阅读并同意全部条款，可以继续使用我们的产品和服务。");

        ClickableSpan userClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // The user agreement link passes 1 and the privacy policy link passes 0 to
                // PrivacyActivity.
                PrivacyActivity.start(getContext(), 1);
            }
        };

        ClickableSpan privacyClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                PrivacyActivity.start(getContext(), 0);
            }
        };

        spannableStringBuilder.setSpan(userClickableSpan, 9, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(privacyClickableSpan, 16, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageTv.setText(spannableStringBuilder);

        // The color spans are added after the first setText, so they appear only through the
        // second setText at the end.
        ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(Color.parseColor("#0000FF"));  //设置前景色为蓝色
        //设置超链接的样式
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#0000FF"));
        spannableStringBuilder.setSpan(foregroundColorSpan, 9, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(foregroundColorSpan2, 16, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        messageTv.setMovementMethod(LinkMovementMethod.getInstance());  //不设置不响应ClickableSpan点击
        messageTv.setText(spannableStringBuilder);
    }

    /**
     * 显示用户隐私协议
     */
    public static boolean showPrivacy(Context context, OnClickBottomListener onClickBottomListener) {
        SharedPreferences preferences = context.getSharedPreferences("LuckyPrivacy", Context.MODE_PRIVATE);
        boolean isFirst = preferences.getBoolean("first", true);
        if (isFirst) {
            PrivacyDialog privacyDialog = new PrivacyDialog(context, onClickBottomListener);
            privacyDialog.show();
        }
        return isFirst;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy);
        // Outside taps do not close the dialog, but the back key can still cancel it by default,
        // in which case neither callback runs.
        setCanceledOnTouchOutside(false);
        initView();
        // The listeners are attached only after initView has found the buttons.
        refreshView();
        initEvent();
    }

    @Override
    public void show() {
        // On the first show, super.show() runs onCreate, which already builds the text, so the
        // message is built twice then.
        super.show();
        refreshView();
    }

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }
}
