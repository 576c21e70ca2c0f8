/*
 * Shows the logged-in user's name, branch, terminal, balance, credit use and commission in a
 * status bar, and reports event-loading progress and log uploads in one shared text view and
 * progress bar. In onCreateView the fragment adds itself to EventSyncManager's listeners and
 * becomes AppContext's eventInitListener, and it removes itself from the listeners in
 * onDestroyView. It also receives GSportsApiManager answers for the log requests it starts. Every
 * user value is read from the first entry of TerminalSession's users list, and session state 1 or
 * 2 chooses between a balance-with-percentage layout and an available/limit layout.
 */
package com.galnorio.sportterminal.ui.statusBar;

import androidx.core.content.ContextCompat;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.work.PreferencesUtils;

import app.data.AppContext;
import app.data.EventInitListener;
import app.data.TerminalSession;

import app.eventsync.EventSyncManager;
import app.eventsync.StatusListener;

import app.session.AppLogger;


import com.google.android.material.snackbar.Snackbar;

import com.galnorio.common.user.Permission;
import com.galnorio.common.user.User;
import com.galnorio.sportterminal.GSportsApiManager;
import com.galnorio.sportterminal.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusBarFragment extends Fragment implements StatusListener, EventInitListener, GSportsApiManager.GSPortsApi_answerJson
{
    /**
     * Root view inflated in onCreateView. Every findViewById here goes through it, so no view
     * method may run before onCreateView.
     */
    private View          m_thisFragment;
    /**
     * Shared by event-init callbacks, last-update messages and log sending, so each of these
     * overwrites the text the others left.
     */
    private TextView      m_initEventTextView;
    private ProgressBar   m_initProgressBar;
    /**
     * Created with the fragment and bound to the looper of the thread that constructs it. Only the
     * commission timeout is posted to it.
     */
    private final Handler m_showCommissionHandler = new Handler();
    /**
     * Set in sendLogFile and cleared by clearInitViews or answerFailed. Exposed through
     * getIsSendingLogFile.
     */
    private boolean       m_isSendingLogFile      = false;

    /**
     * Hides the init views and ends the sending state. It runs 5 s after a successful log upload.
     */
    private void clearInitViews()
    {
        m_initEventTextView.setVisibility(View.GONE);
        m_initProgressBar.setVisibility(View.GONE);
        m_isSendingLogFile = false;
    }

    /**
     * Replaces the commission button with the formatted commission and posts a runnable that swaps
     * them back after 5000 ms. For example, 1234.5 with currency EUR shows "1,234.5 (EUR)", and
     * with no currency it shows "1,234.5 (?)".
     */
    private void showCommission()
    {
        Double comm_d = TerminalSession.getInstance().users.getUsers()
                .get(0).getData().getCommission();
        // US grouping and decimal point regardless of device locale, with up to three fraction
        // digits by default.
        String comm_s = NumberFormat.getInstance(Locale.US).format(comm_d);
        if (TerminalSession.getInstance().users.getUsers().get(0).getData().getCurrency() != null)
        {
            comm_s += " (" + TerminalSession.getInstance().users.getUsers().get(0).getData().getCurrency().getName() + ")";
        }
        else
        {
            comm_s += " (?)";
        }

        m_thisFragment.findViewById(R.id.status_bar_commission_button).setVisibility(View.GONE);
        m_thisFragment.findViewById(R.id.status_bar_commission_text).setVisibility(View.VISIBLE);
        ((TextView)(m_thisFragment.findViewById(R.id.status_bar_commission_text))).setText(comm_s);
        m_showCommissionHandler.postDelayed(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        m_thisFragment.findViewById(R.id.status_bar_commission_button).setVisibility(View.VISIBLE);
                        m_thisFragment.findViewById(R.id.status_bar_commission_text).setVisibility(View.GONE);
                    }
                },
                5000); // Delay in milliseconds
    }

    /**
     * Shows the "last update over time" warning in red. It leaves the progress bar as it is.
     */
    @Override
    public void alertNoUpdate()
    {
        m_initEventTextView.setVisibility(View.VISIBLE);
        m_initEventTextView.setTextColor(Color.RED);
        m_initEventTextView.setText(getString(R.string.last_update_over_time));
    }

    /**
     * Hides the init views, ends the sending state and turns err into a message. A String is used
     * as is, and a JSONObject's "errorCode" is mapped through getServerError. For any other type,
     * or when "errorCode" cannot be read, errStr stays null.
     */
    @Override
    public void answerFailed(GSportsApiManager.ApiRequestToken requestToken, Object err)
    {
        m_initEventTextView.setVisibility(View.GONE);
        m_initProgressBar.setVisibility(View.GONE);
        m_isSendingLogFile = false;
        String errStr = null;
        if (err instanceof String)
        {
            errStr = (String) err;

        }
        else if (err instanceof JSONObject)
        {
            try
            {
                JSONObject errObj = (JSONObject) err;
                int errorCode = errObj.getInt("errorCode");
                errStr = GSportsApiManager.getInstance().getServerError(errorCode);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        // The snackbar is anchored on the activity's focused view when there is one. Otherwise it
        // uses this fragment's root view, and if neither exists no message is shown.
        if (getActivity() != null && getActivity().getCurrentFocus() != null)
        {
            Snackbar msgBar = Snackbar.make(getActivity().getCurrentFocus(), errStr, Snackbar.LENGTH_LONG);
            int color = ContextCompat.getColor(getActivity(), R.color.divider_list_events_title_layout);
            msgBar.getView().setBackgroundColor(color);
            msgBar.show();
        }
        else
        {
            if (getView() != null)
            {
                Snackbar msgBar = Snackbar.make(getView(), errStr, Snackbar.LENGTH_LONG);
                // Without a context the snackbar keeps its default background.
                if (getContext() != null)
                {
                    int color = ContextCompat.getColor(getContext(), R.color.divider_list_events_title_layout);
                    msgBar.getView().setBackgroundColor(color);
                }
                msgBar.show();
            }
        }
    }

    /**
     * Reacts only when the request's m_userInfo equals "sendLog". It shows success with a full bar
     * and clears the views 5 s later through a new Handler on the calling thread's looper.
     */
    @Override
    public void answerReceived(GSportsApiManager.ApiRequestToken requestToken, JSONObject ans)
    {
        if (requestToken.m_userInfo instanceof String && "sendLog".equals(requestToken.m_userInfo))
        {
            m_initEventTextView.setText(getString(R.string.send_log_file_success));
            m_initProgressBar.setProgress(100);
            new Handler().postDelayed(() -> clearInitViews(), 5000);
        }
    }

    /**
     * Integer percentage, for example 37 of 120 gives 3700 / 120 = 30. When current exceeds max
     * the result is over 100 and is dropped, so the bar keeps its last value. A max of 0 throws
     * ArithmeticException.
     */
    @Override
    public void eventInitInProgress(int current, int max)
    {
        int progress = (current * 100) / max;
        if (progress <= 100)
        {
            m_initProgressBar.setProgress(progress);
        }
    }

    /**
     * Runs only while both views exist and the fragment is attached, because requireContext throws
     * when detached. When a load time is stored, the init statistics are sent through sendLogApi
     * with this fragment as callback.
     */
    @Override
    public void finishingEventInit()
    {
        if (m_initEventTextView != null && m_initProgressBar != null && isAdded())
        {
            m_initEventTextView.setVisibility(View.GONE);
            m_initProgressBar.setVisibility(View.GONE);

            HashMap<String, Object> data = new HashMap<>();

            long load_event_time = PreferencesUtils.getLong(requireContext(), "load_event_time");
            // Zero or below means no timing was stored, so nothing is sent.
            if(load_event_time > 0) {
                data.put("initialization time", load_event_time);
                data.put("initialization_success", PreferencesUtils.getBoolean(requireContext(), "load_event_success"));
                data.put("TAG", "VERBOSE");
                data.put("take", PreferencesUtils.getInt(requireContext(), "default_Take"));

                GSportsApiManager.getInstance().sendLogApi(this,data);
            }
        }
    }

    /**
     * The text becomes visible in white even when the fragment is detached or the date is null,
     * and in that case it keeps its previous text. For example, 14:05:09 is shown as the
     * last_update string followed by " 14:05:09".
     */
    @Override
    public void lastUpdateTime(Date lastUpdateDate)
    {
        m_initEventTextView.setVisibility(View.VISIBLE);
        m_initEventTextView.setTextColor(Color.WHITE);
        if (isAdded() && lastUpdateDate != null)
        {
            String initEventText = getString(R.string.last_update) + " " + new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(lastUpdateDate);
            m_initEventTextView.setText(initEventText);
        }
    }

    /**
     * Inflates the layout, caches the init views and registers this fragment for sync and init
     * callbacks. User fields are filled only when a session is already logged in.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        m_thisFragment = inflater.inflate(R.layout.status_bar_fragment, container, false);

        m_initEventTextView = (TextView) m_thisFragment.findViewById(R.id.status_bar_init_event);
        m_initProgressBar = (ProgressBar) m_thisFragment.findViewById(R.id.status_bar_init_progress_bar);

        ArrayList<StatusListener> lst = EventSyncManager.getInstance().listeners;
        // The contains check keeps a recreated view from registering the same fragment twice.
        if (!lst.contains(this))
        {
            lst.add(this);
        }

        AppContext appContext = AppContext.instance;
        // A single slot, so only the most recently created status bar receives init callbacks.
        appContext.eventInitListener = this;

        // When the app has finished initializing, the views keep the visibility the layout gives
        // them.
        if (!appContext.initialized)
        {
            m_initEventTextView.setVisibility(View.GONE);
            m_initProgressBar.setVisibility(View.GONE);
        }

        // User and balance fields are only filled once a user has logged in. Before that, the
        // layout keeps its defaults.
        if (TerminalSession.getInstance().loggedIn)
        {
            setStatusBarView();
        }

        return m_thisFragment;
    }

    @Override
    public void onDestroyView()
    {
        // Undoes the listener registration from onCreateView. The eventInitListener slot is left
        // unchanged.
        EventSyncManager.getInstance().listeners.remove(this);
        super.onDestroyView();
    }

    /**
     * Steps the bar through 33 % and 66 %, flushes the logger, reads its whole log file on the
     * calling thread and sends it prefixed by the token and "@". For example, token "abc" with
     * lines "x" and "y" sends "abcxy" after "abc@", that is "abc@xy". The result comes back
     * through answerReceived or answerFailed.
     */
    public void sendLogFile(final String token)
    {
        m_isSendingLogFile = true;
        m_initEventTextView.setVisibility(View.VISIBLE);
        m_initEventTextView.setTextColor(Color.WHITE);
        m_initEventTextView.setText(getString(R.string.send_log_file_preparation));
        m_initProgressBar.setVisibility(View.VISIBLE);
        m_initProgressBar.setProgress(33);

        // Flushed first so that buffered entries are already in the file when it is read.
        AppLogger.flush();

        m_initProgressBar.setProgress(66);
        m_initEventTextView.setText(getString(R.string.send_log));

        GSportsApiManager apiManager = GSportsApiManager.getInstance();
        String logPrefix = token + "@";

        // Read the whole log file; lines are joined without separators
        AppLogger logger = AppLogger.instance;
        StringBuilder logContent = new StringBuilder();
        // File in the logger's data directory, opened through the logger's own context.
        Uri uri = Uri.fromFile(new File(logger.dataDir + File.separator + "northwindLog.txt"));
        BufferedReader reader = null;
        try
        {
            reader = new BufferedReader(new InputStreamReader(logger.context.getContentResolver().openInputStream(uri)));
            String line;
            while ((line = reader.readLine()) != null)
            {
                logContent.append(line);
            }
        }
        catch (IOException e)
        {
            // On a read error, whatever was read so far, possibly nothing, is still sent.
            e.printStackTrace();
        }
        catch (OutOfMemoryError e)
        {
            // The marker is appended after the content read before memory ran out, so a truncated
            // log is still sent.
            logContent.append("Out off memory, end file");
        }
        finally
        {
            // Closed in finally so that both the error paths and the normal path release the
            // stream.
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        apiManager.sendSendLogRequest(this, logPrefix + logContent.toString());
    }

    /**
     * Fills the fixed fields (name with id, branch, terminal, version), then applies the same
     * balance and credit rules as updateStatusBarView. It also wires the commission button and the
     * brand image. It needs a non-empty users list and a non-null branch and terminal.
     */
    public void setStatusBarView()
    {
        List<User> users = TerminalSession.getInstance().users.getUsers();
        ((TextView) m_thisFragment.findViewById(R.id.status_bar_user_name)).setText(
                users.get(0).getData().getUserName() + "(" + users.get(0).getData().getId() + ")");

        ((TextView) m_thisFragment.findViewById(R.id.status_bar_branch)).setText(TerminalSession
                .getInstance().branch.getName());
        ((TextView) m_thisFragment.findViewById(R.id.status_bar_terminal)).setText(TerminalSession
                .getInstance().terminal.getName());

        ((TextView) m_thisFragment.findViewById(R.id.status_bar_gsport_version)).setText("V.15.3.3-17");

        NumberFormat nf = NumberFormat.getInstance(Locale.US);
        Double balance = users.get(0).getData().getBalance();
        Double creditLimit = users.get(0).getData().getCreditLimit();
        Double value = null;

        // State 1 shows the balance row with its currency, and state 2 hides it and retitles the
        // credit field. Any other state leaves both unchanged.
        if (TerminalSession.getInstance().state == 1)
        {
            ((TextView) m_thisFragment.findViewById(R.id.status_bar_credit_used_title)).setText(getString(R.string.credit_used));
            m_thisFragment.findViewById(R.id.status_bar_balance_title).setVisibility(View.VISIBLE);
            m_thisFragment.findViewById(R.id.status_bar_balance).setVisibility(View.VISIBLE);
            String amountStr = null;
            if (users.get(0).getData().getCurrency() != null)
            {
                amountStr = nf.format(balance) + " (" + users.get(0).getData().getCurrency().getName() + ")";
            }
            else
            {
                amountStr = nf.format(balance) + " (?)";
            }
            ((TextView) m_thisFragment.findViewById(R.id.status_bar_balance)).setText(amountStr);
        }
        else if (TerminalSession.getInstance().state == 2)
        {
            ((TextView) m_thisFragment.findViewById(R.id.status_bar_credit_used_title)).setText(getString(R.string.available_credit) + " / " + getString(R.string.credit));
            m_thisFragment.findViewById(R.id.status_bar_balance_title).setVisibility(View.GONE);
            m_thisFragment.findViewById(R.id.status_bar_balance).setVisibility(View.GONE);
        }

        if (TerminalSession.getInstance().users.getUserInfo() != null)
        {
            ((TextView) m_thisFragment.findViewById(R.id.status_bar_order_count)).setText(
                    String.valueOf(TerminalSession.getInstance().users.getUserInfo().getOrderCount()));
        }

        // Percentage of the limit used, for example a balance of 250 with a limit of 1000 gives
        // 25.0. Double division by zero gives Infinity or NaN instead of throwing, which the next
        // check replaces with 0.
        value = (balance * 100) / creditLimit;

        if (creditLimit == 0)
        {
            value = 0d;
        }

        String creditUsedStr = null;
        if (TerminalSession.getInstance().state == 1)
        {
            // State 1 shows, for example, "1,000 (25.0%)" and the currency is appended after it.
            // The percentage uses the device locale, so its decimal mark may differ from the
            // US-formatted limit.
            creditUsedStr = nf.format(creditLimit) + " (" + String.format(Locale.getDefault(), "%.1f", value) + "%)";
        }
        else if (TerminalSession.getInstance().state == 2)
        {
            // State 2 shows, for example, "250 / 1,000".
            creditUsedStr = nf.format(balance) + " / " + nf.format(creditLimit);
        }

        ((TextView) m_thisFragment.findViewById(R.id.status_bar_credit_used)).setText(creditUsedStr + " " + (users.get(0).getData().getCurrency() != null ? users.get(0).getData().getCurrency().getName() : "?"));

        // A negative value is red in any state. Over 100 is red in state 1 and green in state 2,
        // and anything else is white. For example, state 2 with 1500 of 1000 gives 150, which is
        // green.
        if (value < 0 || (TerminalSession.getInstance().state == 1 && value > 100))
        {
            ((TextView) m_thisFragment.findViewById(R.id.status_bar_credit_used)).setTextColor(Color.RED);
        }
        else if (TerminalSession.getInstance().state == 2 && value > 100)
        {
            ((TextView) m_thisFragment.findViewById(R.id.status_bar_credit_used)).setTextColor(Color.GREEN);
        }
        else
        {
            ((TextView) m_thisFragment.findViewById(R.id.status_bar_credit_used)).setTextColor(Color.WHITE);
        }

        // Only the button is enabled here. Whether the whole commission layout is visible is
        // decided in updateStatusBarView.
        m_thisFragment.findViewById(R.id.status_bar_commission_button).setVisibility(View.VISIBLE);
        m_thisFragment.findViewById(R.id.status_bar_commission_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showCommission();
            }
        });

        // Set init gSport image on side
        ImageView imageView = m_thisFragment.findViewById(R.id.galnorio_test_init);
        // The mipmap is looked up by name at runtime in this app's package.
        int resId = getResources().getIdentifier("brand_image_small", "mipmap", getContext().getPackageName());

        if (resId != -1)
        {
            imageView.setImageResource(resId);
        }
        // Tapping the image sends a home intent, which moves the app to the background.
        imageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * Shows the loading text and the progress bar. The text is set only when the root view has a
     * context.
     */
    @Override
    public void startingEventInit()
    {
        m_initEventTextView.setVisibility(View.VISIBLE);
        m_initEventTextView.setTextColor(Color.WHITE);
        // Without a context the text view keeps whatever text it had before.
        if (m_thisFragment.getContext() != null)
        {
            m_initEventTextView.setText(m_thisFragment.getContext().getResources().getString(R.string.loading_events));
        }
        m_initProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Refreshes only the changing values: balance, order count, credit use and commission
     * visibility. Unlike setStatusBarView it leaves the name, branch, terminal and credit title
     * unchanged.
     */
    public void updateStatusBarView()
    {
        List<User> users = TerminalSession.getInstance().users.getUsers();
        NumberFormat nf = NumberFormat.getInstance(Locale.US);
        Double balance = users.get(0).getData().getBalance();
        Double creditLimit = users.get(0).getData().getCreditLimit();
        Double value = null;

        if (TerminalSession.getInstance().state == 1)
        {
            m_thisFragment.findViewById(R.id.status_bar_balance_title).setVisibility(View.VISIBLE);
            m_thisFragment.findViewById(R.id.status_bar_balance).setVisibility(View.VISIBLE);
            String amountStr = null;
            if (users.get(0).getData().getCurrency() != null)
            {
                amountStr = nf.format(balance) + " (" + users.get(0).getData().getCurrency().getName() + ")";
            }
            else
            {
                amountStr = nf.format(balance) + " (?)";
            }
            ((TextView) m_thisFragment.findViewById(R.id.status_bar_balance)).setText(amountStr);
        }
        else if (TerminalSession.getInstance().state == 2)
        {
            m_thisFragment.findViewById(R.id.status_bar_balance_title).setVisibility(View.GONE);
            m_thisFragment.findViewById(R.id.status_bar_balance).setVisibility(View.GONE);
        }

        if (TerminalSession.getInstance().users.getUserInfo() != null)
        {
            ((TextView) m_thisFragment.findViewById(R.id.status_bar_order_count)).setText(
                    String.valueOf(TerminalSession.getInstance().users.getUserInfo().getOrderCount()));
        }

        // Same percentage, zero-limit and colour rules as in setStatusBarView.
        value = (balance * 100) / creditLimit;

        if (creditLimit == 0)
        {
            value = 0d;
        }

        String creditUsedStr = null;
        if (TerminalSession.getInstance().state == 1)
        {
            creditUsedStr = nf.format(creditLimit) + " (" + String.format(Locale.getDefault(), "%.1f", value) + "%)";
        }
        else if (TerminalSession.getInstance().state == 2)
        {
            creditUsedStr = nf.format(balance) + " / " + nf.format(creditLimit);
        }

        ((TextView) m_thisFragment.findViewById(R.id.status_bar_credit_used)).setText(creditUsedStr + " " + (users.get(0).getData().getCurrency() != null ? users.get(0).getData().getCurrency().getName() : "?"));

        if (value < 0 || (TerminalSession.getInstance().state == 1 && value > 100))
        {
            ((TextView) m_thisFragment.findViewById(R.id.status_bar_credit_used)).setTextColor(Color.RED);
        }
        else if (TerminalSession.getInstance().state == 2 && value > 100)
        {
            ((TextView) m_thisFragment.findViewById(R.id.status_bar_credit_used)).setTextColor(Color.GREEN);
        }
        else
        {
            ((TextView) m_thisFragment.findViewById(R.id.status_bar_credit_used)).setTextColor(Color.WHITE);
        }

        Double comm = TerminalSession.getInstance().users.getUsers()
                .get(0).getData().getCommission();
        // The commission layout is shown only when all five conditions hold: the commission is
        // non-null and non-zero, the screen is in landscape, the "showCommissionTopBar" preference
        // is true, and the SHOW_COMMISSION level is at least 3.
        LinearLayout commLayout = m_thisFragment.findViewById(R.id.status_bar_commission_layout);
        // Checks if showing commission is ON and if permission of commission exists -->
        int commissionPermissionLevel = 0;
        // The first permission coded SHOW_COMMISSION decides the level. Without one the level
        // stays 0, which hides the layout.
        for (Permission permission : users.get(0).getPermissions())
        {
            if (permission.getCodeAttribute().compareTo("SHOW_COMMISSION") == 0)
            {
                commissionPermissionLevel = permission.getPermissionLevel();
                break;
            }
        }

        // Checks if showing commission is ON and if permission of commission exists <--
        if (comm != null
                && comm != 0
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && PreferencesUtils.getBoolean(getActivity().getApplicationContext(), "showCommissionTopBar")
                && commissionPermissionLevel >= 3)
        {
            commLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            commLayout.setVisibility(View.GONE);
        }
    }

    /**
     * True from the start of sendLogFile until the success clear or a failure answer.
     */
    public boolean getIsSendingLogFile()
    {
        return m_isSendingLogFile;
    }
}
