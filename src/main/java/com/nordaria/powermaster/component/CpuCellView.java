/*
 * Shows one CPU core as an icon, a name and a status badge. setCellInfo stores the Cell and a
 * frozen flag, then sync reads the core's online value and its current scaling frequency from the
 * cpufreq node. The core counts as running only when both are positive; otherwise it shows the
 * sleep text on a grey badge. sync can be called again to redraw from the stored Cell.
 */
package com.nordaria.powermaster.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordaria.lib.utils.LogUtils;
import com.nordaria.lib.utils.UnitUtils;
import com.nordaria.powermaster.R;
import com.nordaria.powermaster.cpu.info.Cell;
import com.nordaria.powermaster.cpu.info.CellFreq;
import com.nordaria.powermaster.cpu.info.FileSysNode;

public class CpuCellView extends RelativeLayout {
	
	private Cell mCell;
	private ImageView mIconIv;
	private TextView mNameTv;
	private TextView mStatusTv;
	private boolean mFrozen = false;

	public CpuCellView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}
	
	public CpuCellView(Context context) {
		this(context, null);
	}
	
	public CpuCellView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	private void initView(Context context, AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.cpu_cell_item, this);
		mIconIv = (ImageView) findViewById(R.id.iv_cpu_icon);
		mNameTv = (TextView) findViewById(R.id.tv_cpu_name);
		mStatusTv = (TextView) findViewById(R.id.tv_cpu_status);
	}
	
	public void setCellInfo(Cell info, boolean isFrozen) {
		mCell = info;
		mFrozen = isFrozen;
		sync();
	}
	
	public void sync(){
		// With no Cell set, the views keep whatever they showed before.
		if(mCell!=null){
			mNameTv.setText(mCell.getName());
			int online =mCell.getInt(Cell.KEY_ONLINE,0);
			FileSysNode fn = mCell.getNode(Cell.KEY_CPUFREQ);
			// Stays -1 when the cpufreq node is missing, which forces the sleep branch.
			long freq =-1;
			if(fn!=null){
				freq = fn.getLong(CellFreq.KEY_SCALING_CUR_FREQ,0);
				LogUtils.d("freq :" + freq );
			}
			
			// Example: online 1 and freq 1200000 give the blue running badge with 1200000000
			// passed to the formatter; online 0 or freq 0 give the sleep badge.
			if(online>0&&freq>0){
				mIconIv.setBackgroundResource(R.drawable.ic_cpu_cell_running);
				mStatusTv.setBackgroundResource(R.drawable.shape_btn_bg_blue_normal);
				// The frequency is read in kHz; the formatter takes Hz.
				mStatusTv.setText(UnitUtils.getCpuFormat(freq*1000));
			}else{
				// The frozen flag matters only here: a sleeping core shows the frozen icon when it
				// is set, the running icon otherwise.
				mIconIv.setBackgroundResource(mFrozen?R.drawable.ic_cpu_cell_frozen:R.drawable.ic_cpu_cell_running);
				mStatusTv.setText(R.string.cpu_depth_process_sleep);
				mStatusTv.setBackgroundResource(R.drawable.shape_btn_bg_gray);
			}
		}
	}

}
