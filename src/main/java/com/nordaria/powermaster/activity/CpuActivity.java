/*
 * Screen that switches CPU deep power saving on or off and shows one cell view per CPU cell in a
 * grid. The switch writes the setting at once and, when turning on, starts the inherited root
 * check. receiveMessage turns the switch and the setting back off if root is refused, and after
 * either outcome records the original scaling governor once. The grid is rebuilt from
 * CpuInfoManager after each change, and every 60 seconds while the screen is resumed.
 */
package com.nordaria.powermaster.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nordaria.lib.component.GridLayout;
import com.nordaria.lib.component.XSwitchButton;
import com.nordaria.lib.handler.RefHandler;
import com.nordaria.lib.utils.ViewUtils;
import com.nordaria.powermaster.R;
import com.nordaria.powermaster.component.CpuCellView;
import com.nordaria.powermaster.component.actionbar.ActionBarFactory;
import com.nordaria.powermaster.component.actionbar.ActionBarView;
import com.nordaria.powermaster.cpu.CpuInfoManager;
import com.nordaria.powermaster.cpu.info.Cell;
import com.nordaria.powermaster.cpu.info.CellFreq;
import com.nordaria.powermaster.cpu.info.Cpu;
import com.nordaria.powermaster.data.SettingField;
import com.nordaria.powermaster.mgr.SettingManager;

public class CpuActivity extends BaseActivity implements ActionBarFactory {
	private final String TAG = CpuActivity.class.getSimpleName();
	
	private ActionBarView mActionBar;

	private XSwitchButton mXSwitchBtn;
	private GridLayout mCpuGl;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cpu);

		initViews();		
	}

	private void initViews() {
        mActionBar = (ActionBarView) findViewById(R.id.abv_action_bar);
        mActionBar.fillViews(this);
		
        mXSwitchBtn = (XSwitchButton) findViewById(R.id.xsb_cpu_switch_state);
        // The switch starts from the saved setting, and is off when none is stored.
        mXSwitchBtn.setState(SettingManager.get().getBoolean(SettingField.KEY_CPU_DEPTH_POWER_SAVING_ENABLE, false) ? 
        		XSwitchButton.SWITCH_BTN.ON : XSwitchButton.SWITCH_BTN.OFF  );

        mXSwitchBtn.setOnSwitchButtonListener(new XSwitchButton.OnSwitchButtonListener() {
            @Override
            public void onSwitchButtonClick(View view, XSwitchButton.SWITCH_BTN newState) {
                if (newState == XSwitchButton.SWITCH_BTN.ON) {
                	// The default is true here, so only a stored false blocks enabling. The switch
                	// is then set back off and nothing is written.
                	if (!SettingManager.get().getBoolean(SettingField.KEY_ENABLE_ROOT, true)) {
                		if (view instanceof XSwitchButton) {
                    		((XSwitchButton)view).setState(XSwitchButton.SWITCH_BTN.OFF);
                		}
                		Toast.makeText(getApplicationContext(), R.string.root_info_deny_by_user, Toast.LENGTH_SHORT).show();
                		return;
                	} else {
                		checkRootIfPrompt();//各种请求root权限提示
                		// The setting is written before the check answers, and receiveMessage
                		// undoes it on refusal, so the grid shows the enabled state until then.
                		SettingManager.get().setBoolean(SettingField.KEY_CPU_DEPTH_POWER_SAVING_ENABLE, true);
                	}
                } else {
                	// Turning the feature off needs no root check.
                	SettingManager.get().setBoolean(SettingField.KEY_CPU_DEPTH_POWER_SAVING_ENABLE, false);
                }
                updateCpuLayout();
            }
        });

        mCpuGl = (GridLayout) findViewById(R.id.gl_cpu_monitor);
        // First grid build; later builds come from the switch, the timer and the root result.
        updateCpuLayout();
	}
	
    @Override
    public View createLeftAction() {
        return LayoutInflater.from(getApplicationContext()).inflate(R.layout.action_bar_back_left, null);
    }

    @Override
    public View createCenterAction() {
        TextView view = new TextView(getApplicationContext());
        view.setTextColor(getResources().getColorStateList(R.color.action_bar_title));
        view.setText(R.string.cpu_depth_power_saving_title);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.action_bar_title_size));
        view.setGravity(Gravity.CENTER);
        
        return view;
    }

    @Override
    public View createRightAction() {
    	
        return null;
    }


	@Override
	public int[] getLeftSize() {
		return new int[] {ViewUtils.dp2px(50), ViewGroup.LayoutParams.MATCH_PARENT};
	}

	@Override
	public int[] getCenterSize() {
		
		return null;
	}

	@Override
	public int[] getRightSize() {
		
		return null;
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
	}
	
	/**
	 * Grid refresh timer: message 0 rebuilds the grid and queues itself again 60,000 ms later, so
	 * refreshes go on only while such a message is queued.
	 */
	private RefHandler mTimerHandler = new RefHandler();
    private RefHandler.RefListener mRefListener = new RefHandler.RefListener() {
        
        @Override
        public void handleRefMessage(Message msg) {
            if(msg.what == 0){
                updateCpuLayout();
                mTimerHandler.sendEmptyMessageDelayed(0, 60*1000);
            }
        }
    }; 

	@Override
	public void onResume() {
		super.onResume();
		if(mTimerHandler != null){
            mTimerHandler.register(mRefListener);
            // Starts the refresh cycle, with the first refresh 60 seconds after resume.
            mTimerHandler.sendEmptyMessageDelayed(0, 60*1000);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
        if(mTimerHandler != null){
            mTimerHandler.unregister(mRefListener);
            // Removing queued messages stops the cycle while the screen is paused; onResume starts
            // it again.
            mTimerHandler.removeCallbacksAndMessages(null);
        }
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
        if(mTimerHandler != null){
            mTimerHandler.unregister(mRefListener);
            mTimerHandler.removeCallbacksAndMessages(null);
            mTimerHandler = null;
        }
	}


	@Override
	public void receiveMessage(Message msg) {
		super.receiveMessage(msg);
		switch (msg.what) {
		case MSG_INNER_ROOT_CHECK:
			boolean root = false;
			// A missing or non-Boolean result counts as refused.
			if(msg.obj instanceof Boolean) {
				root = (Boolean) msg.obj;
			}
			
			if (!root) {
				if (null != mXSwitchBtn) {
					mXSwitchBtn.setState(XSwitchButton.SWITCH_BTN.OFF);
				}
				SettingManager.get().setBoolean(SettingField.KEY_CPU_DEPTH_POWER_SAVING_ENABLE, false);
	            Toast.makeText(getApplicationContext(), R.string.root_info_request_failed, Toast.LENGTH_SHORT).show();
	            updateCpuLayout();
			} else {
	            updateCpuLayout();
			}

			// Runs after both outcomes, and reads cell values only when no original governor has
			// been stored yet.
			collectOrigArgs();
			break;

		default:
			break;
		}
		
	}
	
	private void updateCpuLayout() {
		if (null != mCpuGl) {
			// The grid is cleared and rebuilt in full each time. Null cells are skipped, so a CPU
			// with 4 cells of which one is null yields 3 views.
			mCpuGl.removeAllViews();
			Cpu cpu = CpuInfoManager.get().getCpu();
			if (null != cpu && cpu.getCellNum() > 0) {
				for (int i = 0; i < cpu.getCellNum(); i++) {
					if (null != cpu.getCell(i)) {
						CpuCellView cellView = new CpuCellView(this);
						// Each view gets the current setting, so every cell reflects whether deep
						// saving is on.
						cellView.setCellInfo(cpu.getCell(i), 
								SettingManager.get().getBoolean(SettingField.KEY_CPU_DEPTH_POWER_SAVING_ENABLE, false));
						mCpuGl.addView(cellView);
					}
				}
			}
		}
	}
	
	private void collectOrigArgs() {
		// The governor is stored only once: after it is saved, this returns without reading the
		// CPU again.
		if (!SettingManager.get().hasValue(SettingField.KEY_CPU_ORIGINAL_SCALING_GOVERNOR)) {
			Cpu cpu = CpuInfoManager.get().getCpu();
			if (null != cpu && null != cpu.getCells()) {
				for (Cell cell : cpu.getCells()) {
					if (null != cell) {
						// sync runs before any value is read from the cell.
						cell.sync();
						// Only an online cell with a cpufreq node is read; the first non-empty
						// governor found is stored, and the loop stops there.
						if(cell.getInt(Cell.KEY_ONLINE, 0) > 0 && cell.getNode(Cell.KEY_CPUFREQ) != null){
                            String originalGovernor = ((CellFreq)cell.getNode(Cell.KEY_CPUFREQ)).getString(CellFreq.KEY_SCALING_GOVERNOR);
                            if(!TextUtils.isEmpty(originalGovernor)){
                                SettingManager.get().setString(SettingField.KEY_CPU_ORIGINAL_SCALING_GOVERNOR, originalGovernor);
                                break;
                            }
						}

					}
				}
			}
		}
		
	}

}
