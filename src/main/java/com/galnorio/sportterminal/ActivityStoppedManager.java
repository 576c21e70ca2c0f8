/*
 * Keeps one lazily created shared instance with a flag saying whether the activity is stopped and
 * an ordered queue of follow-up actions. Callers add actions to the queue, later read it through
 * getActionsToDo, and empty it with clearActionsToDo. The flag is set and read separately and
 * starts false.
 */
package com.galnorio.sportterminal;

import java.util.ArrayList;
import java.util.List;

public class ActivityStoppedManager {
    public enum EActionsToDo {
        PRINTING_VIEW_NEEDS_TO_BE_ADDED,
        LOGOUT_IS_REQUIRED,
        POP_BACK_STACK_IS_REQUIRED
    }

    private static ActivityStoppedManager s_singletonInstance;
    private boolean m_isActivityStopped;
    /**
     * Created by initInstance rather than the constructor, so only the instance handed out by
     * getInstance has a usable queue.
     */
    private List<EActionsToDo> m_actionsToDo;

    // ********************************************************************************************************************************
    // ********************************************************************************************************************************
    // BEGIN: Initialization.
    // ********************************************************************************************************************************
    // ********************************************************************************************************************************
    public static ActivityStoppedManager getInstance() {
        if (null == s_singletonInstance) {
            initInstance();
        }

        return s_singletonInstance;
    }

    private static void initInstance() {
        s_singletonInstance = new ActivityStoppedManager();

        s_singletonInstance.m_actionsToDo = new ArrayList<>();
    }
    // ********************************************************************************************************************************
    // ********************************************************************************************************************************
    // END: Initialization.
    // ********************************************************************************************************************************
    // ********************************************************************************************************************************

    public void addActionToDo(EActionsToDo p_actionToDo) {
        // Duplicates are kept, so adding the same action twice queues it twice.
        this.m_actionsToDo.add(p_actionToDo);
    }

    public void clearActionsToDo() {
        this.m_actionsToDo.clear();
    }

    /**
     * Returns the live list, not a copy: calling clearActionsToDo afterwards also empties what the
     * caller holds, so iterate before clearing.
     */
    public List<EActionsToDo> getActionsToDo() {
        return this.m_actionsToDo;
    }

    public boolean getIsActivityStopped() {
        return this.m_isActivityStopped;
    }

    public void setIsActivityStopped(final boolean p_isActivityStopped) {
        this.m_isActivityStopped = p_isActivityStopped;
    }
}
