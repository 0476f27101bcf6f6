package com.fenvolia.common;

import com.fenvolia.common.tasker.IntentTaskerActionPlugin.SettingAction;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The option keys that the Tasker inputs store ("1:Enable", or its number or name) to IntentTaskerActionPlugin.SettingAction. */
public class UtilOptionKeyTest {
    @Test
    public void optionKeysGiveTheirSettingActionAndUnknownKeysNone() {
        assertEquals(SettingAction.Enable, Util.getEnumFromString(TaskerDynamicInput.ENABLE, SettingAction.class));
        assertEquals(SettingAction.DontChange, Util.getEnumFromString(TaskerDynamicInput.DON_T_CHANGE, SettingAction.class));
        assertEquals(SettingAction.Disable, Util.getEnumFromString("2", SettingAction.class));
        assertEquals(SettingAction.Toggle, Util.getEnumFromString("Toggle", SettingAction.class));
        assertNull(Util.getEnumFromString("4:Later", SettingAction.class));
        assertNull(Util.getEnumFromString("", SettingAction.class));
    }
}
