/*
 * Tests that convertEligibleFieldsToArrays splits a String[] field inside a category using the
 * separator field of the root input. Fields is the root, with splitter ";" marked IsSeparator and
 * a Group marked IsCategory. Group's targets starts as the single element "news;sport".
 * setTaskerIntent is called on the root before the conversion.
 */
package com.fenvolia.common.tasker.dynamic;

import static org.junit.Assert.assertArrayEquals;

import com.fenvolia.deampify.R;
import com.fenvolia.deampify.intent.IntentApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaskerDynamicInputTest {
    /** An input whose group holds a list field; the root's separator field splits it. */
    public static class Fields extends TaskerDynamicInput {
        /**
         * Marked IsSeparator below, so it gives the delimiter for list fields anywhere under this
         * root.
         */
        private String splitter = ";";
        private Group group;

        public Fields(IntentTaskerActionPluginDynamic intent, TaskerDynamicInput root) {
            super(intent, root);
            // The group gets this object as its root, which is where it finds the separator.
            group = new Group(intent, this);
        }

        @TaskerInput(Name = R.string.sound, Description = R.string.sound, Order = 1, IsSeparator = true)
        public String getSplitter() {
            return splitter;
        }

        public void setSplitter(String splitter) {
            this.splitter = splitter;
        }

        @TaskerInput(Name = R.string.sound, Description = R.string.sound, Order = 2, IsCategory = true)
        public Group getGroup() {
            return group;
        }

        public void setGroup(Group group) {
            this.group = group;
        }
    }

    public static class Group extends TaskerDynamicInput {
        /**
         * One element holding both values, which the test expects split into two.
         */
        private String[] targets = {"news;sport"};

        public Group(IntentTaskerActionPluginDynamic intent, TaskerDynamicInput root) {
            super(intent, root);
        }

        @TaskerInput(Name = R.string.sound, Description = R.string.sound, Order = 1)
        public String[] getTargets() {
            return targets;
        }

        public void setTargets(String[] targets) {
            this.targets = targets;
        }
    }

    @Test
    public void aListFieldInAGroupIsSplitWithTheRootsSeparator() {
        IntentApp intent = new IntentApp(RuntimeEnvironment.getApplication());
        // A null root makes fields the top of the tree.
        Fields fields = new Fields(intent, null);
        fields.setTaskerIntent(intent, null);
        fields.convertEligibleFieldsToArrays();
        // "news;sport" split on ";" gives news and sport.
        assertArrayEquals(new String[]{"news", "sport"}, fields.getGroup().getTargets());
    }
}
