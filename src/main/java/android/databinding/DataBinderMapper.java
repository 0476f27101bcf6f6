package android.databinding;

import android.view.View;

import com.fenvolia.deampify.R;
import com.fenvolia.deampify.databinding.ControlAmpExceptionBinding;
import com.fenvolia.deampify.databinding.DialogNewAmpExceptionBinding;
import com.fenvolia.reactive.databinding.ActivityListBinding;

/**
 * The app's mapper from binding layouts to their binding classes, which DataBindingUtil creates. A
 * binding layout's root carries the tag "layout/NAME_0".
 */
class DataBinderMapper {
    static int TARGET_MIN_SDK = 21;

    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.activity_list)
            return ActivityListBinding.bind(view, bindingComponent);
        if (layoutId == R.layout.control_amp_exception)
            return ControlAmpExceptionBinding.bindView(view, bindingComponent);
        if (layoutId == R.layout.dialog_new_amp_exception)
            return DialogNewAmpExceptionBinding.bindView(view, bindingComponent);
        return null;
    }

    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    int getLayoutId(String tag) {
        if ("layout/activity_list_0".equals(tag))
            return R.layout.activity_list;
        if ("layout/control_amp_exception_0".equals(tag))
            return R.layout.control_amp_exception;
        if ("layout/dialog_new_amp_exception_0".equals(tag))
            return R.layout.dialog_new_amp_exception;
        return 0;
    }

    String convertBrIdToString(int id) {
        return null;
    }
}
