/*
 * Custom title bar that inflates a fixed layout into itself, then reads LayoutTitle XML attributes
 * to set up the back button, the title text and the right-hand image, text button and checkbox.
 * Child views are looked up lazily by the init* methods, which cache each view in a field on first
 * call and return it afterwards, so public setters can be called in any order. The constructor
 * parses attributes first and then calls init(). init() makes the back button finish the host
 * Activity unless a back-visibility attribute was given, and applies the stored title.
 */
package lannelix.en.jj3q.three.down.custom;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lannelix.en.jj3q.three.down.R;

/**
 * 界面标题栏自定义控件
 */
public class ActivityTitle extends RelativeLayout {

    private CheckBox CheckBoxTitleRight;
    private TextView TextViewTitleRight , tv_TitleName;
    private ImageButton iBtnLineRight , iBtnTitleRight, iBtnTitleLeft;
    private Button btnTitleRight;
    /**
     * Raw attribute values kept from construction; init() only checks whether btnBackVisibility is
     * null, and it applies titleName to the title view.
     */
    private CharSequence btnRightVisibility, btnBackVisibility, titleName;
    private ProgressBar progressBar;
    /**
     * Kept for finishing the host Activity and resolving string resources; the default back
     * handler casts it to Activity, so without a back-visibility attribute this view needs an
     * Activity context.
     */
    private Context context ;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }


    public ActivityTitle(Context context) {
        // Delegates with null attributes, so no LayoutTitle attribute is read and the back button
        // closes the Activity.
        this(context, null);
        this.context = context ;
    }
    public ActivityTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context ;
        // Inflating with attachToRoot true makes the layout's views children of this view, which
        // every findViewById lookup below depends on.
        LayoutInflater.from(context).inflate(R.layout.baseframework_layout_title, this, true);


        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LayoutTitle);
        int count = ta.getIndexCount();
        // Walks only the attributes actually set in XML; the order in which they are visited
        // decides the final visibility of the right-hand views, since a later case can hide what
        // an earlier one showed.
        for (int i = 0; i < count; i++) {
            int index = ta.getIndex(i);
            switch (index) {
                case R.styleable.LayoutTitle_iBtnBackVisibility:
                    btnBackVisibility = ta.getString(index);
                    if (btnRightVisibility != null) {
                        initBtnTitleLeft().setVisibility(INVISIBLE);
                    }
                    break;
                case R.styleable.LayoutTitle_iBtnLeftImage:
                    initBtnTitleLeft();
                    Drawable drawable = ta.getDrawable(index);
                    if (drawable != null) {
                        iBtnTitleLeft.setImageDrawable(drawable);
                    }

                    break;
                case R.styleable.LayoutTitle_titleName:
                    titleName = ta.getText(index);
                    break;
                // A right image makes both the image button and its separator line visible.
                case R.styleable.LayoutTitle_iBtnRightImage:
                    initiBtnTitleRight();
                    drawable = ta.getDrawable(index);
                    if (drawable != null) {
                        iBtnTitleRight.setVisibility(VISIBLE);
                        iBtnLineRight.setVisibility(VISIBLE);
                        iBtnTitleRight.setImageDrawable(drawable);
                    }
                    break;
                case R.styleable.LayoutTitle_btnTitleRightBackground:
                    // Looks up all the right-hand views so any of them can be toggled later; a
                    // background drawable swaps the image button for the text button.
                    initTextViewTitleRight();
                    initCheckBoxTitleRight();
                    initiBtnTitleRight();
                    initBtnTitleRight();
                    initBtnProgressRight();

                    drawable = ta.getDrawable(index);
                    if (null != drawable) {
                        btnTitleRight.setVisibility(VISIBLE);
                        iBtnTitleRight.setVisibility(INVISIBLE);
                        btnTitleRight.setBackgroundDrawable(drawable);
                    }
                    break;

                case R.styleable.LayoutTitle_btnTitleRightText:
                    initTextViewTitleRight();
                    initCheckBoxTitleRight();
                    initiBtnTitleRight();
                    initBtnTitleRight();
                    // An empty or missing text leaves the right-hand views as they were.
                    CharSequence btnRightText = ta.getText(index);
                    if (!TextUtils.isEmpty(btnRightText)) {
                        initBtnTitleRight();

                        btnTitleRight.setText(btnRightText);
                        btnTitleRight.setVisibility(VISIBLE);
                        iBtnTitleRight.setVisibility(INVISIBLE);
                    }
                    break;

            }
        }
        // Releases the TypedArray, so ta must not be read after this.
        ta.recycle();


        // Must run after the loop because it depends on btnBackVisibility and titleName collected
        // there.
        init();
    }


    /**
     * Also caches the separator line beside the right image, since callers show and hide the two
     * together.
     */
    public ImageButton initiBtnTitleRight() {
        if (iBtnTitleRight == null)
            iBtnTitleRight = (ImageButton) findViewById(R.id.iBtnTitleRight);
        if (iBtnLineRight == null)
            iBtnLineRight = (ImageButton) findViewById(R.id.iBtnLineRight);
        return iBtnTitleRight;
    }

    public Button initBtnTitleRight() {
        if (btnTitleRight == null)
            btnTitleRight = (Button) findViewById(R.id.btnTitleRight);
        return btnTitleRight;
    }

    public ImageButton initBtnTitleLeft() {
        if (iBtnTitleLeft == null)
            iBtnTitleLeft = (ImageButton) findViewById(R.id.iBtn_Back);
        return iBtnTitleLeft;
    }

    /**
     * GONE, unlike INVISIBLE, frees the space the back button took.
     */
    public void hideBtnLeft() {
        iBtnTitleLeft = initBtnTitleLeft();
        iBtnTitleLeft.setVisibility(View.GONE);
    }

    public CheckBox initCheckBoxTitleRight() {
        if (null == CheckBoxTitleRight)
            CheckBoxTitleRight = (CheckBox) findViewById(R.id.imbtnEdit);
        return CheckBoxTitleRight;
    }

    public TextView initTextViewTitleRight() {
        if (null == TextViewTitleRight)
            TextViewTitleRight = (TextView) findViewById(R.id.tvRightContent);
        return TextViewTitleRight;
    }

    /**
     * Relies on init() having already cached the text view during construction; shows it with
     * white text and the given click handler.
     */
    public void setRightContent(String content, OnClickListener rightclick) {
        if (iBtnTitleRight == null) {
            initTextViewTitleRight();
        }
        TextViewTitleRight.setVisibility(View.VISIBLE);
        TextViewTitleRight.setText(content);
        TextViewTitleRight.setTextColor(Color.WHITE);
        TextViewTitleRight.setOnClickListener(rightclick);
    }

    /**
     * Shows the separator and the image button together and replaces any click handler set before.
     */
    public void setRightImage(int id, OnClickListener rightclick) {
        if (iBtnTitleRight == null) {
            initiBtnTitleRight();
        }
        iBtnLineRight.setVisibility(View.VISIBLE);
        iBtnTitleRight.setVisibility(View.VISIBLE);
        iBtnTitleRight.setImageResource(id);
        iBtnTitleRight.setOnClickListener(rightclick);
    }

    public ProgressBar initBtnProgressRight() {
        if (progressBar == null)
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
        return progressBar;
    }

    private void init() {
        initTextViewTitleRight();

        initBtnTitleLeft();

        // With no back-visibility attribute the back button finishes the Activity; with any value
        // at all, the button and its separator are hidden but keep their space.
        if (btnBackVisibility == null) {
            iBtnTitleLeft.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((Activity) context).finish();
                }
            });
        } else {
            iBtnTitleLeft.setVisibility(View.INVISIBLE);
            View iBtnLineLeft = this.findViewById(R.id.iBtnLineLeft);
            iBtnLineLeft.setVisibility(View.INVISIBLE);


        }

        // Caches the title view here; setTitleName later uses the field directly.
        initTitleNameTv();
        tv_TitleName.setText(titleName);
    }


    /**
     * Does nothing if the right image button has not been looked up yet, unlike the two-argument
     * form, which looks it up first.
     */
    public void setBtnTitleRightImage(int res) {
        if (this.iBtnTitleRight != null)
            iBtnTitleRight.setImageResource(res);
    }

    public void setBtnTitleRightImage(int res, OnClickListener onClickListener) {
        initiBtnTitleRight();
        if (iBtnTitleRight != null) {
            iBtnTitleRight.setVisibility(View.VISIBLE);
            iBtnTitleRight.setImageResource(res);
            iBtnTitleRight.setOnClickListener(onClickListener);
        }
    }

    public ImageButton getTitleRightBtn() {
        initiBtnTitleRight();
        return iBtnTitleRight;
    }

    /**
     * Applies the same visibility to the image button and its separator.
     */
    public void setVisibilityRightBtn(int visibility) {
        initiBtnTitleRight();
        iBtnTitleRight.setVisibility(visibility);
        iBtnLineRight.setVisibility(visibility);
    }

    public TextView initTitleNameTv() {
        if (null == tv_TitleName)
            tv_TitleName = (TextView) findViewById(R.id.tv_TitleName);
        return tv_TitleName;
    }

    public void setTitleName(String title) {
        // Titles longer than 13 characters switch to 18sp text, e.g. a 14-character title; this
        // method does not restore the size for a later shorter title.
        if (title.length() > 13)
            tv_TitleName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv_TitleName.setText(title);
    }

    public void setTitleName(int resId) {
        // Resolves the resource with the stored context, then goes through the same length check.
        setTitleName(context.getString(resId));
    }


    public void setBtnLeftOnClickListener(OnClickListener onClickListener) {
        // Replaces the default finish handler; init() looks the back button up during
        // construction, so the field is set by then.
        if (null != iBtnTitleLeft) {
            iBtnTitleLeft.setOnClickListener(onClickListener);
        }
    }


}
