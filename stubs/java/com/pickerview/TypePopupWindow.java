// Stand-in for the pickerview module (com.pickerview): a popup with one wheel of options.
package com.pickerview;

import java.util.ArrayList;

import android.content.Context;
import android.widget.NumberPicker;

public class TypePopupWindow extends PickerPopupWindow {
	public interface OnTypeSelectListener {
		void onTypeSelected(int options);
	}

	private final NumberPicker np_options;
	private OnTypeSelectListener typeSelectListener;

	public TypePopupWindow(Context context) {
		this(context, new NumberPicker(context));
	}

	private TypePopupWindow(Context context, NumberPicker picker) {
		super(context, picker);
		np_options = picker;
		np_options.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
	}

	/** The options of the wheel; cyclic lets it wrap around. */
	public void setPicker(ArrayList<String> optionsItems, boolean cyclic) {
		np_options.setDisplayedValues(null);
		np_options.setMinValue(0);
		np_options.setMaxValue(optionsItems.size() - 1);
		np_options.setDisplayedValues(optionsItems.toArray(new String[optionsItems.size()]));
		np_options.setWrapSelectorWheel(cyclic);
	}

	public void setSelectOptions(int option) {
		np_options.setValue(option);
	}

	public void setOntypeSelectListener(OnTypeSelectListener typeSelectListener) {
		this.typeSelectListener = typeSelectListener;
	}

	/** The 0-based index of the picked option. */
	@Override
	void onSubmit() {
		if (typeSelectListener != null) {
			typeSelectListener.onTypeSelected(np_options.getValue());
		}
	}
}
