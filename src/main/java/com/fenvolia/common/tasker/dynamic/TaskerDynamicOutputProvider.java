/*
 * Base for classes that run a dynamic action from a typed input and return its output. Subclasses
 * must implement execute and getOuputClass; the other hooks give defaults of a single output,
 * always executing, and no minimum API level. The getArrayDependingOnOther helpers build one value
 * per item of a main array from a delimited string, filling positions the string does not cover in
 * one of several ways.
 */
package com.fenvolia.common.tasker.dynamic;

import com.fenvolia.common.Util;

import java.util.ArrayList;

public abstract class TaskerDynamicOutputProvider<TInput extends TaskerDynamicInput, TIntent extends IntentTaskerActionPluginDynamic> {
    public abstract ITaskerDynamicOutput<TInput> execute(TInput input);

    public boolean getOutputClassMultiple(TInput input) {
        return false;
    }

    public boolean shouldExecute(TIntent intent) {
        return true;
    }

    public abstract Class<? extends Object> getOuputClass(TInput input);

    public Object getInputWithVariableName(TInput input){
        return null;
    }

    /**
     * Null means no minimum API level; getMinimumApiName passes that null on to Util.getApiName.
     */
    protected Integer getMinimumApi(){
        return null;
    }

    protected String getMinimumApiName(){
        return Util.getApiName(getMinimumApi());
    }


    protected String[] getArrayDependingOnOtherFillWithLast(String[] main, String depending) {
        return getArrayDependingOnOther(new GetArrayDependingArgs(main, depending).setFillWithLast(true));
    }

    protected String[] getArrayDependingOnOtherFillWithThis(String[] main, String depending, String fillWithThis) {
        return getArrayDependingOnOther(new GetArrayDependingArgs(main, depending).setFillWithThis( fillWithThis));
    }

    protected String[] getArrayDependingOnOtherFillWithMain(String[] main, String depending) {
        return getArrayDependingOnOther(new GetArrayDependingArgs(main, depending).setFillWithMain( true));
    }

    protected String[] getArrayDependingOnOtherDontFill(String[] main, String depending) {
        return getArrayDependingOnOther(new GetArrayDependingArgs(main, depending));
    }

    /**
     * Positions the depending list covers take its items, and extra list items past the end of
     * main are ignored. Each uncovered position takes main's own item when fillWithMain is set,
     * else fillWithThis when not empty, else the last added value when fillWithLast is set, else
     * nothing. With main {a,b,c,d} and a depending list of x and y, the results are {x,y,c,d},
     * {x,y,z,z} for z, {x,y,y,y}, or {x,y} with no fill.
     */
    protected String[] getArrayDependingOnOther(GetArrayDependingArgs args) {
        ArrayList<String> list = Util.splitToList(args.getDepending());
        int otherCount = list.size();
        ArrayList<String> newArray = new ArrayList<>();
        String[] main = args.getMain();
        String fillWithThis = args.getFillWithThis();
        for (int i = 0, mainLength = main.length; i < mainLength; i++) {
            if (otherCount <= i) {
                if (args.isFillWithMain()) {
                    newArray.add(main[i]);
                } else {
                    if (Util.isNotEmpty(fillWithThis)) {
                        newArray.add(fillWithThis);
                    } else {
                        if (args.isFillWithLast()) {
                            // With an empty depending list and fillWithLast, the first position
                            // has no earlier value, so it gets null and every later position
                            // copies that null.
                            if (newArray.size() > 0) {
                                newArray.add(newArray.get(newArray.size() - 1));
                            } else {
                                newArray.add(null);
                            }
                        }

                    }
                }

            } else {
                newArray.add(list.get(i));
            }
        }
        return newArray.toArray(new String[newArray.size()]);
    }

    /**
     * Options for getArrayDependingOnOther; every fill option starts off, which gives the no-fill
     * result.
     */
    protected static class GetArrayDependingArgs {
        private String[] main;
        private String depending;
        private boolean fillWithMain;
        private String fillWithThis;
        private boolean fillWithLast;

        public GetArrayDependingArgs(String[] main, String depending) {
            this.main = main;
            this.depending = depending;
        }

        public String[] getMain() {
            return main;
        }

        public String getDepending() {
            return depending;
        }

        public boolean isFillWithMain() {
            return fillWithMain;
        }

        public GetArrayDependingArgs setFillWithMain(boolean fillWithMain) {
            this.fillWithMain = fillWithMain;
            return this;
        }

        public String getFillWithThis() {
            return fillWithThis;
        }

        public GetArrayDependingArgs setFillWithThis(String fillWithThis) {
            this.fillWithThis = fillWithThis;
            return this;
        }

        public boolean isFillWithLast() {
            return fillWithLast;
        }

        public GetArrayDependingArgs setFillWithLast(boolean fillWithLast) {
            this.fillWithLast = fillWithLast;
            return this;
        }
    }
}
