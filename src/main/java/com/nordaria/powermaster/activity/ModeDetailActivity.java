/*
 * Shows one power mode as a list with one row per ModeDetailAdapter.ModeDetailType, and takes an
 * action type and an optional PowerMode from the launching Intent. initViews builds the views and
 * the adapter and then calls initData. initData gives the mode to the adapter and sets the name
 * field, the save button and the right action button to editable or read-only. Name edits go
 * through the text watcher into the adapter, and list clicks go to the adapter too, so the save
 * button passes the adapter's mode to ModeManager. The right action button either closes the
 * screen or, in edit mode, asks for confirmation before deleting the mode through ModeManager.
 */
package com.nordaria.powermaster.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordaria.lib.utils.ViewUtils;
import com.nordaria.powermaster.R;
import com.nordaria.powermaster.adapter.ModeDetailAdapter;
import com.nordaria.powermaster.battery.info.PowerMode;
import com.nordaria.powermaster.component.ButtonCustomDialog;
import com.nordaria.powermaster.component.actionbar.ActionBarFactory;
import com.nordaria.powermaster.component.actionbar.ActionBarView;
import com.nordaria.powermaster.mgr.ModeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 电量模式
 */
public class ModeDetailActivity extends BaseActivity implements ActionBarFactory {


    private static final String TAG = "ModeDetailActivity";
    /**
     * These Intent extra keys are read in initViews and initData; a missing action type falls back
     * to ACTION_TYPE_VIEW.
     */
    public static final String KEY_ACTION_TYPE = "action_type";// 行为模式
    public static final String KEY_MODE_DETAIL = "mode_detail";// 保存实体
    /**
     * VIEW makes the screen read-only; EDIT and NEW both allow editing and differ only in what the
     * right action button does.
     */
    public static final int ACTION_TYPE_VIEW = 0;// 查看model
    public static final int ACTION_TYPE_EDIT = 1;// 编辑model
    public static final int ACTION_TYPE_NEW = 2;// 新建model

    /**
     * This tag is stored in the delete dialog's info so that onBtnClick can tell that dialog's
     * clicks apart.
     */
    private static final int DIALOG_INFO_TAG_DELETE_MODE = 0;

    /**
     * These are button positions in the delete dialog and follow the order of btnTxts set in
     * onRightActionClick: confirm is index 0 and cancel is index 1.
     */
    private static final int DIALOG_INFO_TAG_DELETE_POS_CONFIRM = 0;
    private static final int DIALOG_INFO_TAG_DELETE_POS_CANCEL = 1;


    private ActionBarView mActionBar;
    private EditText mNameEditText;
    private ListView mDetailListView;

    private View mQuickBtnLayout;// 快速按钮所在layout
    private Button mQuickSaveBtn;// 快速保存操作

    /**
     * It is created by createRightAction and then shown or hidden in initData according to the
     * action type.
     */
    private View mActionClearBtn;// 删除按钮
    private int mActionType;// 行为类型view\edit\new
    /**
     * This is the mode read from the Intent; it is null when no mode extra is passed.
     */
    private PowerMode mModeDetail;// 模式
    private ModeDetailAdapter mDetailAdapter;

    /**
     * Keeps the adapter's mode name in step with the name field, so saving uses what the user
     * typed.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s != null && mDetailAdapter != null) {
                // Leading and trailing spaces are dropped, so a name of only spaces becomes empty
                // and the save check then refuses it.
                mDetailAdapter.setModeName(s.toString().trim());
            }
        }
    };

    /**
     * Row clicks go to the adapter, which decides what each row does.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mDetailAdapter != null) {
                mDetailAdapter.performItemClick(view, position);
            }
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int id = v.getId();
            switch (id) {
                // Saving needs an adapter, a mode and a non-empty name. A missing adapter or mode
                // shows an error and closes the screen, while an empty name only shows a message
                // and keeps the screen open.
                case R.id.btn_quick_btn:
                    if (mDetailAdapter != null) {
                        if (mDetailAdapter.getModeDetail() == null) {
                            Toast.makeText(getApplicationContext(), R.string.common_unknown_error_happened, Toast.LENGTH_SHORT).show();
                            finish();
                            return;
                        }
                        if (TextUtils.isEmpty(mDetailAdapter.getModeDetail().getName())) {
                            Toast.makeText(getApplicationContext(), R.string.mode_detail_info_name_cannot_be_null, Toast.LENGTH_SHORT).show();
                        } else {
                            // The result of addPowerMode counts as success only when it is above
                            // zero; zero or a negative value keeps the screen open so the user can
                            // try again.
                            int ret = ModeManager.get().addPowerMode(mDetailAdapter.getModeDetail());
                            if (ret > 0) {
                                Toast.makeText(getApplicationContext(), R.string.mode_detail_info_save_successful, Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(), R.string.mode_detail_info_save_fail, Toast.LENGTH_SHORT).show();
                            }
                        }

                    } else {
                        Toast.makeText(getApplicationContext(), R.string.common_unknown_error_happened, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    break;
            }

        }
    };

    private ButtonCustomDialog.OnDialogListener mOnDialogListener = new ButtonCustomDialog.OnDialogListener() {
        @Override
        public void onShow() {

        }

        @Override
        public void onDismiss(ButtonCustomDialog.DialogInfo info) {

        }

        @Override
        public void onBtnClick(ButtonCustomDialog.DialogInfo info, Dialog dialog, View view, int position) {
            if (info != null) {
                // A tag that is not an Integer stays -1, matches no case, and the click is
                // ignored.
                int tag = -1;
                if (info.tag instanceof Integer) {
                    tag = (Integer) info.tag;
                }

                switch (tag) {
                    case DIALOG_INFO_TAG_DELETE_MODE:
                        switch (position) {
                            case DIALOG_INFO_TAG_DELETE_POS_CANCEL:
                                break;
                            // Confirm deletes the adapter's current mode and closes the screen;
                            // cancel does nothing here.
                            case DIALOG_INFO_TAG_DELETE_POS_CONFIRM:
                                if (mDetailAdapter != null) {
                                    ModeManager.get().delPowerMode(mDetailAdapter.getModeDetail());
                                    finish();
                                }
                                break;
                        }
                        break;
                }
            }

        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.activity_mode_detail);

        initViews();

    }


    private void initViews() {

        // fillViews takes this activity as the factory for the bar's left, center and right parts.
        mActionBar = (ActionBarView) findViewById(R.id.abv_action_bar);
        mActionBar.fillViews(this);

        mNameEditText = (EditText) findViewById(R.id.mode_detail_value);
        mNameEditText.addTextChangedListener(mTextWatcher);



        mDetailListView = (ListView) findViewById(R.id.mode_detail_content);

        mQuickBtnLayout = findViewById(R.id.quick_one_btn_layout);
        mQuickSaveBtn = (Button) mQuickBtnLayout.findViewById(R.id.btn_quick_btn);
        mQuickSaveBtn.setOnClickListener(mOnClickListener);

        // Adds one row type for each enum constant, in declaration order.
        List<ModeDetailAdapter.ModeDetailType> types = new ArrayList<ModeDetailAdapter.ModeDetailType>();
        for (int i = 0; i < ModeDetailAdapter.ModeDetailType.values().length; i++) {
            types.add(ModeDetailAdapter.ModeDetailType.values()[i]);
        }


        boolean editable = false;

        // Editable is true only for EDIT and NEW. The adapter is created with a null mode, and
        // initData supplies the mode afterwards.
        mActionType = getIntent().getIntExtra(KEY_ACTION_TYPE, ACTION_TYPE_VIEW);
        if (mActionType == ACTION_TYPE_EDIT
                || mActionType == ACTION_TYPE_NEW) {
            editable = true;
        }

        mDetailAdapter = new ModeDetailAdapter(getActivity(), types, null, editable);
        mDetailListView.setAdapter(mDetailAdapter);
        mDetailListView.setOnItemClickListener(mOnItemClickListener);

        // This runs last because it needs the adapter, the name field, the quick button layout and
        // the right action button to exist.
        initData();
    }

    private void initData() {

        Intent intent = getIntent();

        mActionType = intent.getIntExtra(KEY_ACTION_TYPE, ACTION_TYPE_VIEW);
        mModeDetail = intent.getParcelableExtra(KEY_MODE_DETAIL);
        // The second argument is true for EDIT and NEW, as in initViews.
        mDetailAdapter.setModeDetail(mModeDetail, mActionType == ACTION_TYPE_EDIT || mActionType == ACTION_TYPE_NEW);
        // setModeDetail runs before setText, so the watcher's setModeName call lands on the mode
        // just passed in. The cursor is then placed after the last character.
        if (mModeDetail != null && !TextUtils.isEmpty(mModeDetail.getName())) {
            mNameEditText.setText(mModeDetail.getName());
            mNameEditText.setSelection(mModeDetail.getName().length());
        }

        // Editable screens show the delete and save buttons and enable the name field; VIEW hides
        // both buttons and disables the field.
        if (mActionType == ACTION_TYPE_EDIT || mActionType == ACTION_TYPE_NEW) {
            mActionClearBtn.setVisibility(View.VISIBLE);
            mNameEditText.setEnabled(true);
            mNameEditText.setBackgroundResource(R.drawable.shape_edit_bg_enable);
            mQuickBtnLayout.setVisibility(View.VISIBLE);
        } else {
            mActionClearBtn.setVisibility(View.GONE);
            mNameEditText.setEnabled(false);
            mNameEditText.setBackgroundResource(R.drawable.shape_edit_bg_disable);
            mQuickBtnLayout.setVisibility(View.GONE);
        }


    }


    @Override
    public View createLeftAction() {
        return LayoutInflater.from(getApplicationContext()).inflate(R.layout.action_bar_back_left, null);
    }

    @Override
    public View createCenterAction() {
        TextView tv = new TextView(getApplicationContext());
        tv.setTextColor(getResources().getColorStateList(R.color.action_bar_title));
        tv.setText(R.string.mode_detail_title);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.action_bar_title_size));
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    @Override
    public View createRightAction() {
        // The view is kept in a field so that initData can change its visibility.
        mActionClearBtn = LayoutInflater.from(getApplicationContext()).inflate(R.layout.action_bar_clear, null);
        return mActionClearBtn;
    }

    @Override
    public int[] getLeftSize() {
        // The left and right slots are 50 dp wide and fill the bar's height.
        return new int[]{ViewUtils.dp2px(50.0F), ViewGroup.LayoutParams.MATCH_PARENT};
    }

    @Override
    public int[] getCenterSize() {
        return null;
    }

    @Override
    public int[] getRightSize() {
        return new int[]{ViewUtils.dp2px(50.0F), ViewGroup.LayoutParams.MATCH_PARENT};
    }

    @Override
    public void onLeftActionClick(View v) {
        finish();
    }

    @Override
    public void onCenterActionClick(View v) {

    }

    @Override
    public void onRightActionClick(View v) {
        // NEW closes without saving, EDIT asks for confirmation before deleting, and any other
        // type simply closes.
        if (mActionType == ACTION_TYPE_NEW) {
            // 不执行任何操作~~,直接关闭
            finish();
        } else if (mActionType == ACTION_TYPE_EDIT) {
            ButtonCustomDialog.DialogInfo info = new ButtonCustomDialog.DialogInfo();
            info.btnType = ButtonCustomDialog.DialogInfo.DIALOG_BTN_TYPE_TWO;
            info.tag = DIALOG_INFO_TAG_DELETE_MODE;
            info.title = R.string.mode_detail_dialog_delete_title;
            info.content = R.string.mode_detail_dialog_delete_content;
            // Confirm comes first so it gets position 0, which matches
            // DIALOG_INFO_TAG_DELETE_POS_CONFIRM; the button backgrounds follow the same order.
            info.btnTxts = new Object[]{R.string.common_confirm, R.string.common_cancel};
            info.btnBgs = new int[]{R.drawable.selector_btn_bg_dark_red, R.drawable.selector_btn_bg_dark_green};
            showPromptDialog(info, mOnDialogListener);

        } else {
            // 不执行任何操作~~,直接关闭
            finish();
        }
    }
}
