/*
 * Builds a settings screen whose rows mirror static fields in ReaderSettings and GlobalState
 * rather than values saved by the preference framework. onCreate assembles every row in code, and
 * adds a system section only when the activity is hosted by a parent activity. That section holds
 * persistent toggles, backup and restore, and a usage password. onStart copies the current static
 * values into the rows each time the screen shows; onPreferenceChange writes edits back and
 * refreshes summaries through describeValue. The toolbar button toggles fullscreen or closes the
 * screen, the image button opens skin dialogs, and restoreBackup and restoreDefaultSkin are static
 * helpers for dialog listeners.
 */
package com.fenneLin.activityOff;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.adapter.ItemAdapter;
import com.fenneLin.application.MyApplication;
import com.fenneLin.application.SkinManager;
import com.fenneLin.application.StorageManager;
import com.fenneLin.importer.AppStorage;
import com.fenneLin.importer.GlobalState;
import com.fenneLin.importer.PathConstants;
import com.fenneLin.importer.ReaderSettings;
import com.fenneLin.service.ActivityStack;
import com.fenneLin.util.AppUtils;
import com.fenneLin.util.ArchiveUtils;
import com.fenneLin.views.ButtonPreference;
import com.fenneLin.views.DialogCheckPreference;
import com.fenneLin.views.PwdPreference;

import java.io.File;
import java.util.List;

/**
 * The activity is the listener for both preference edits and the two toolbar views, so both
 * dispatch methods match the incoming object against the fields below by identity.
 */
public class SystemSetting extends BasePreferenceActivity implements
        Preference.OnPreferenceChangeListener, View.OnClickListener
{

    /**
     * Set once in onCreate from getParent() being non-null; it decides the toolbar actions, the
     * key handling and whether the system section is built.
     */
    private boolean embeddedInTab;
    private Button toolbarButton;
    private ImageView switchImageButton;
    /**
     * These rows are non-persistent: onStart pushes their state from ReaderSettings and
     * onPreferenceChange writes it back, so nothing is stored by the preference framework.
     */
    private CheckBoxPreference continuousReadMode; 
    private CheckBoxPreference keepScreenOn; 
    private CheckBoxPreference keepOneLine; 
    /**
     * Created only when embeddedInTab, so it stays null in a standalone screen and onStart checks
     * it before use.
     */
    private CheckBoxPreference hiddenFilesVisible; 
    private EditTextPreference pageAnimationDuration;
    private ListPreference volumeKeyAction;
    /**
     * Like hiddenFilesVisible, this field is only created when embeddedInTab and is null
     * otherwise.
     */
    private ListPreference backKeyAction;
    private EditTextPreference restIntervalMinutes;
    private EditTextPreference idleExitMinutes;
    
    /**
     * Every drawable and colour is read from the SkinManager singleton, so calling this again
     * after a skin change restyles the open screen. It needs toolbarButton and switchImageButton
     * already assigned, which is why onCreate calls it last. invalidateViews then redraws the list
     * rows with the new resources.
     */
    @Override
    public final void applyTheme()
    {
        View v = findViewById(R.id.title_text_container);
        v.setBackgroundDrawable(SkinManager.getInstance().getDrawable(0));
        ((TextView) v.findViewById(R.id.toptitle_tv))
                .setTextColor(SkinManager.getInstance().colors[0]);
        getWindow().getDecorView().setBackgroundDrawable(
                SkinManager.getInstance().getDrawable(1));
        toolbarButton.setBackgroundDrawable(SkinManager.getInstance().getDrawable(9));
        toolbarButton.setTextColor(SkinManager.getInstance().colors[1]);
        switchImageButton.setImageDrawable(SkinManager.getInstance().getDrawable(10));
        getListView().invalidateViews();
    }
    public void onClick(View v)
    {
        if(v == toolbarButton)
        {
            // Inside a host the button toggles fullscreen on BottomTab. Standalone it closes this
            // screen, which matches the back label set in onCreate.
            if (embeddedInTab)
            {
                {
                    BottomTab.getInstance().toggleFullscreen(true);
                    // The label is read after the toggle, so it describes what the next press
                    // does. When app_fullscreen is now true, it offers to leave fullscreen.
                    if (AppStorage.getBoolPref("app_fullscreen", true))
                        toolbarButton.setText("退出全屏");
                    else
                        toolbarButton.setText("切换全屏");
                }
            }
            else
            {
                finish();
            }
        }
        else if(v == switchImageButton)
        {
            // A null list yields the import instruction dialog. Any non-null list, even an empty
            // one, gets the skin grid.
            List skins = AppStorage.getSkins();
            if(skins == null)
            {
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle("导入皮肤操作说明")
                        .setMessage("您还没有导入任何皮肤包~\n请在文件管理中找到\".isk\"皮肤包文件，\"长按\"或者\"单击\"该文件即可完成导入")
                        .setPositiveButton("开始导入", new FilemanTabClickListener(this))
                        .setNegativeButton(R.string.cancel, null).create();
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "下载皮肤", new BbsLinkClickListener(this));
                // Touching outside dismisses the dialog without running any button listener.
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
            else
            {
                LayoutInflater li = LayoutInflater.from(this);
                View dialogview = li.inflate(R.layout.apptheme_gridview, null);
                GridView gv = (GridView) dialogview.findViewById(R.id.theme_gv);
                gv.setLongClickable(true);
                // The long-click listener receives the same skins list and adapter that the grid
                // shows, so both work on one shared list.
                ItemAdapter gvAdapter = new ItemAdapter(new ThemeListAdapter(
                        this, this, skins), R.layout.apptheme_gridview_item);
                gv.setAdapter(gvAdapter);
                gv.setOnItemClickListener(new SkinItemClickListener(this));
                gv.setOnItemLongClickListener(new SkinItemLongClickListener(this,
                        skins,gvAdapter));
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle("换肤看看(长按删除)").setView(dialogview)
                        .setPositiveButton("导入新皮肤", new FilemanTabOpenListener(this))
                        .setNeutralButton("下载皮肤", new BbsLinkOpenListener(this))
                        .setNegativeButton("恢复默认", new DefaultSkinClickListener(this)).create();
                // Clearing FLAG_DIM_BEHIND leaves the settings screen behind the dialog at full
                // brightness.
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before content is added, so this call comes ahead of
        // super.onCreate and setContentView; the layout supplies its own title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preferencelist);

        embeddedInTab = (getParent() != null);

        // A standalone screen applies the app_fullscreen preference itself, which defaults to
        // true. Inside a host the window flags are left alone.
        if (!embeddedInTab)
        {
            boolean fullscreen = AppStorage.getBoolPref("app_fullscreen",
                    true);

            WindowManager.LayoutParams layout = getWindow().getAttributes();
            // The flag is set with OR and cleared with AND-NOT, so the other window flags are
            // kept.
            if (fullscreen)
                layout.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            else
                layout.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(layout);
        }

        getListView().setOnHierarchyChangeListener(
                new SettingHierarchyListener(this));

        toolbarButton = (Button) this.findViewById(R.id.toolbar_btn);
        toolbarButton.setOnClickListener(this);
        switchImageButton = (ImageView) this.findViewById(R.id.switch_imgbtn);
        switchImageButton.setOnClickListener(this);
        // A standalone screen offers only a back button and a fixed title, with no skin switcher.
        if (!embeddedInTab)
        {
            toolbarButton.setText("返回");
            ((TextView)findViewById(R.id.toptitle_tv)).setText("阅读设置");
            switchImageButton.setVisibility(View.GONE);
        }
        else
        {
            if (AppStorage.getBoolPref("app_fullscreen", true))
                toolbarButton.setText("退出全屏");
            else
                toolbarButton.setText("切换全屏");
        }

        // The root gets the key syspref_head so the host-only section below can find it again
        // through the preference manager.
        PreferenceScreen prefScreen = getPreferenceManager()
                .createPreferenceScreen(this);

        prefScreen.setKey("syspref_head");
        prefScreen.setPersistent(false);

        PreferenceCategory pref_cat = new PreferenceCategory(this);
        pref_cat.setTitle("阅读设置");
        pref_cat.setLayoutResource(R.layout.custom_prefcategory_layout);
        prefScreen.addPreference(pref_cat);
        
        continuousReadMode = new CheckBoxPreference(this); 
        continuousReadMode.setTitle("连续阅读模式");
        continuousReadMode.setSummary("下次启动时直接进入阅读");
        continuousReadMode.setPersistent(false);
        continuousReadMode.setLayoutResource(R.layout.custom_pref_layout);
        continuousReadMode.setOnPreferenceChangeListener(this);
        prefScreen.addPreference(continuousReadMode);
        
        // Its dialog holds several checkboxes. onPreferenceChange receives the toggled CheckBox
        // itself as newValue and maps its id to a ReaderSettings flag. Only a positive button is
        // shown.
        DialogCheckPreference smartlayout = new DialogCheckPreference(this); 
        smartlayout.setPersistent(false);
        smartlayout.setNegativeButtonText(null);
        smartlayout.setPositiveButtonText("返回(下次打开阅读时生效)");
        smartlayout.setTitle("智能排版");
        smartlayout.setSummary("段首精确缩进、自动修复错误断行等");
        smartlayout.setDialogTitle("智能排版设置");
        smartlayout.setLayoutResource(R.layout.custom_pref_layout);
        smartlayout.setDialogLayoutResource(R.layout.preference_smart_layout);
        smartlayout.setOnPreferenceChangeListener(this);
        prefScreen.addPreference(smartlayout);
        
        keepScreenOn = new CheckBoxPreference(this); 
        keepScreenOn.setTitle("阅读时屏幕常亮");
        keepScreenOn.setPersistent(false);
        keepScreenOn.setLayoutResource(R.layout.custom_pref_layout);
        keepScreenOn.setOnPreferenceChangeListener(this);
        prefScreen.addPreference(keepScreenOn);
        
        keepOneLine = new CheckBoxPreference(this); 
        keepOneLine.setTitle("翻页保留一行");
        keepOneLine.setPersistent(false);
        keepOneLine.setLayoutResource(R.layout.custom_pref_layout);
        keepOneLine.setOnPreferenceChangeListener(this);
        prefScreen.addPreference(keepOneLine);
        
        pageAnimationDuration = new EditTextPreference(this);// 文本编辑对话框
        pageAnimationDuration.setPersistent(false);
        pageAnimationDuration.setPositiveButtonText(R.string.confirm);
        pageAnimationDuration.setDialogTitle("翻页动画时长设置");
        // The static value is formatted once into t and used for both the default and the summary,
        // so the summary is correct even before onStart runs.
        String t = String.valueOf(ReaderSettings.pageAnimTime);
        pageAnimationDuration.setDefaultValue(t);
        pageAnimationDuration.setSummary(describeValue(pageAnimationDuration,
                t));
        // The title shows the same 100 to 3000 range that onPreferenceChange enforces.
        pageAnimationDuration.setTitle("翻页动画时长"+"[100-3000]");
        pageAnimationDuration.setLayoutResource(R.layout.custom_pref_layout);
        pageAnimationDuration.getEditText().setInputType(
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Select-all on focus lets a typed number replace the old one in a single step.
        pageAnimationDuration.getEditText().setSelectAllOnFocus(true);
        pageAnimationDuration.setOnPreferenceChangeListener(this);
        prefScreen.addPreference(pageAnimationDuration);

        volumeKeyAction = new ListPreference(this);
        volumeKeyAction.setPersistent(false);
        volumeKeyAction.setNegativeButtonText(R.string.cancel);
        volumeKeyAction.setTitle("音量键功能设定");
        // The entry values must be the strings 1 to N in entry order, because describeValue turns
        // a value into an entry index by subtracting one.
        volumeKeyAction.setEntries(R.array.srd_volumeaction_list_preference);
        volumeKeyAction
                .setEntryValues(R.array.srd_volumeaction_list_preference_values);
        t = String.valueOf(ReaderSettings.volumePageAction);
        volumeKeyAction.setDefaultValue(t);
        volumeKeyAction.setSummary(describeValue(volumeKeyAction, t));
        volumeKeyAction.setDialogTitle("音量键功能设定");
        volumeKeyAction.setLayoutResource(R.layout.custom_pref_layout);
        volumeKeyAction.setOnPreferenceChangeListener(this);
        prefScreen.addPreference(volumeKeyAction);

        restIntervalMinutes = new EditTextPreference(this);// 文本编辑对话框
        restIntervalMinutes.setPersistent(false);
        restIntervalMinutes.setPositiveButtonText(R.string.confirm);
        restIntervalMinutes.setDialogTitle("休息提醒设置(分钟)");
        // A rest interval of 0 is shown with the off label by describeValue.
        t = String.valueOf(ReaderSettings.restTime);
        restIntervalMinutes.setDefaultValue(t);
        restIntervalMinutes.setSummary(describeValue(restIntervalMinutes, t));
        restIntervalMinutes.setTitle("休息提醒(分钟)");
        restIntervalMinutes.setLayoutResource(R.layout.custom_pref_layout);
        restIntervalMinutes.getEditText().setInputType(
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        restIntervalMinutes.getEditText().setSelectAllOnFocus(true);
        restIntervalMinutes.setOnPreferenceChangeListener(this);
        prefScreen.addPreference(restIntervalMinutes);

        idleExitMinutes = new EditTextPreference(this);// 文本编辑对话框
        idleExitMinutes.setPersistent(false);
        idleExitMinutes.setPositiveButtonText(R.string.confirm);
        idleExitMinutes.setDialogTitle("阅读时空闲退出(分钟)");
        // idleExitMode is edited as a number of minutes, and like the rest interval a value of 0
        // displays as off.
        t = String.valueOf(ReaderSettings.idleExitMode);
        idleExitMinutes.setDefaultValue(t);
        idleExitMinutes.setSummary(describeValue(idleExitMinutes, t));
        idleExitMinutes.setTitle("阅读时空闲退出(分钟)");
        idleExitMinutes.setLayoutResource(R.layout.custom_pref_layout);
        idleExitMinutes.getEditText().setInputType(
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        idleExitMinutes.getEditText().setSelectAllOnFocus(true);
        idleExitMinutes.setOnPreferenceChangeListener(this);
        prefScreen.addPreference(idleExitMinutes);

        // The root must be installed before the lookup below, which goes through the preference
        // manager.
        setPreferenceScreen(prefScreen);

        if (embeddedInTab)
        {
            // This finds the root screen by the key set earlier; it is the same object as
            // prefScreen.
            PreferenceScreen pref_head = (PreferenceScreen) getPreferenceManager()
                    .findPreference("syspref_head");

            pref_cat = new PreferenceCategory(this);
            pref_cat.setTitle("系统设置");
            pref_cat.setLayoutResource(R.layout.custom_prefcategory_layout);
            pref_head.addPreference(pref_cat);

            // Unlike the reader rows, these two toggles are persistent under their keys, default
            // to true and have no change listener.
            CheckBoxPreference cp = new CheckBoxPreference(this);
            cp.setTitle("退出确认");
            cp.setKey("syspref_quitconfirm");
            cp.setDefaultValue(true);
            cp.setPersistent(true);
            cp.setLayoutResource(R.layout.custom_pref_layout);
            pref_head.addPreference(cp);
            cp = new CheckBoxPreference(this);
            cp.setTitle("自动更新");
            cp.setKey("syspref_autoupdate");
            cp.setDefaultValue(true);
            cp.setPersistent(true);
            cp.setLayoutResource(R.layout.custom_pref_layout);
            pref_head.addPreference(cp);
            
            hiddenFilesVisible = new CheckBoxPreference(this); 
            hiddenFilesVisible.setTitle("隐藏文件可见(我的资源)");
            hiddenFilesVisible.setPersistent(false);
            hiddenFilesVisible.setLayoutResource(R.layout.custom_pref_layout);
            hiddenFilesVisible.setOnPreferenceChangeListener(this);
            pref_head.addPreference(hiddenFilesVisible);

            // No default value is set here; onStart fills in the value and summary from
            // GlobalState.backKeyAction.
            backKeyAction = new ListPreference(this);
            backKeyAction.setPersistent(false);
            backKeyAction.setNegativeButtonText(R.string.cancel);
            backKeyAction.setTitle("返回键功能设定(我的资源)");
            backKeyAction.setEntries(R.array.sfm_backfunc_list_preference);
            backKeyAction
                    .setEntryValues(R.array.sfm_backfunc_list_preference_values);
            backKeyAction.setDialogTitle("返回键功能设定(我的资源)");
            backKeyAction.setLayoutResource(R.layout.custom_pref_layout);
            backKeyAction.setOnPreferenceChangeListener(this);
            pref_head.addPreference(backKeyAction);

            // The pressed button arrives in onPreferenceChange as an Integer view id.
            // btn_sysbackup means backup, and any other id opens the restore confirmation.
            ButtonPreference pref = new ButtonPreference(this);
            pref.setPersistent(false);
            pref.setNegativeButtonText(null);
            pref.setPositiveButtonText(R.string.back);
            pref.setTitle("备份/还原");
            pref.setSummary("可对软件配置参数、阅读记录、书签及书籍目录进行备份和还原");
            pref.setDialogTitle("软件数据备份/还原");
            pref.setLayoutResource(R.layout.custom_pref_layout);
            pref.setDialogLayoutResource(R.layout.buttonpreference);
            pref.setOnPreferenceChangeListener(this);
            pref_head.addPreference(pref);

            // 密码编辑区
            PwdPreference pwdpref = new PwdPreference(this);// 文本编辑对话框
            // It is persistent under syspref_usertoken, the same key that onPreferenceChange reads
            // and removes through AppStorage.
            pwdpref.setKey("syspref_usertoken");
            pwdpref.setPersistent(true);
            pwdpref.setNegativeButtonText(R.string.back);
            pwdpref.setPositiveButtonText(R.string.confirm);
            pwdpref.setTitle("软件使用口令设置");
            pwdpref.setSummary("通过设置口令,用户可独享本软件的使用权");
            pwdpref.setDialogTitle("软件使用口令设置");
            pwdpref.setLayoutResource(R.layout.custom_pref_layout);
            pwdpref.setDialogLayoutResource(R.layout.pwdpreference);
            pwdpref.setOnPreferenceChangeListener(this);
            pref_head.addPreference(pwdpref);
        }
        applyTheme();
    }

    /**
     * Builds the summary text for a list row or a number row. A non-null newValue wins; otherwise
     * the preference's current value is used. For a list, value 2 maps to index 1, the second
     * entry, so values must run from 1 to the entry count. For a number row, 0 gives the off label
     * and any other number its digits, so 30 shows as 30. Any other preference type gets an empty
     * string.
     */
    private static String describeValue(Preference preference, Object newValue)
    {
        String strValue = "";
        if (preference instanceof ListPreference)
        {
            int index = Integer
                    .parseInt(newValue != null ? newValue.toString()
                            : ((ListPreference) preference).getValue()) - 1;
            CharSequence[] entries = ((ListPreference) preference)
                    .getEntries();
            strValue = entries[index].toString();
        }
        else if (preference instanceof EditTextPreference)
        {
            // parseInt throws on empty or non-numeric text. Every caller passes text formatted
            // from an int or already checked by the digit test in onPreferenceChange.
            int ms = Integer.parseInt(newValue != null ? newValue.toString()
                    : ((EditTextPreference) preference).getText());
            if (ms == 0)
                strValue = "关闭";
            else
                strValue = String.valueOf(ms);
        }
        return strValue;
    }

    // Restores the backup archive, or the default settings when there is no backup
    static void restoreBackup(SystemSetting setting)
    {
        // This stays true when there is no archive, because falling back to defaults also counts
        // as success and leads to the restart dialog.
        boolean restored = true;
        // This is the same path the backup branch of onPreferenceChange writes to.
        File file = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath()
                + PathConstants.cacheDirName + "/backup/config.zip");
        if (!file.exists())
        {
            // With no archive, the config file is deleted before settings are reloaded, so the
            // reload cannot read the old values.
            MyApplication.getInstance().deleteFile(AppStorage.configFileName);
            AppStorage.loadSettings();
        }
        else
        {
            // The archive is extracted into the parent of getFilesDir, the same directory whose
            // entries the backup zipped.
            File dataDir = setting.getFilesDir().getParentFile();
            try
            {
                ArchiveUtils.unzip(file, dataDir);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                restored = false;
            }
        }
        if (restored)
        {
            // A successful restore, or the fall back to defaults, ends in the BottomTab restart
            // dialog. A failed unzip only shows a toast.
            BottomTab.getInstance().showRestartDialog();
        }
        else
        {
            Toast.makeText(setting, "软件数据恢复失败", Toast.LENGTH_SHORT).show();
        }
    }

    static void restoreDefaultSkin()
    {
        // The fixed skin name reservename is passed to MyApplication.changeSkin.
        MyApplication.changeSkin("reservename");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Inside a host, back and menu are returned as unhandled, so this activity takes no action
        // on them. Standalone they go to the superclass.
        if (embeddedInTab && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU))
        {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Returning false rejects the edit, so the row keeps its old value; returning true lets the
     * preference show the new value. Each branch matches one row by identity, or by type for the
     * dialog-based rows, copies the value into a static field and refreshes the summary for list
     * and number rows.
     */
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        // The number fields take whole numbers only; an empty or decimal entry is refused
        if (preference instanceof EditTextPreference && !newValue.toString().matches("\\d{1,9}"))
            return false;
        if (preference == volumeKeyAction)
        {
            // Integer.valueOf relies on the list entry values being numeric strings.
            ReaderSettings.volumePageAction = Integer.valueOf(newValue
                    .toString());
            preference.setSummary(describeValue(preference, newValue));
        }
        else if (preference == backKeyAction)
        {
            GlobalState.backKeyAction = Integer.valueOf(newValue.toString());
            preference.setSummary(describeValue(preference, newValue));
        }
        else if (preference == restIntervalMinutes)
        {
            ReaderSettings.restTime = Integer.valueOf(newValue
                    .toString());
            preference.setSummary(describeValue(preference, newValue));
        }
        else if (preference == idleExitMinutes)
        {
            ReaderSettings.idleExitMode = Integer.valueOf(newValue
                    .toString());
            preference.setSummary(describeValue(preference, newValue));
        }
        else if (preference == pageAnimationDuration)
        {
            // The digit check above keeps valueOf from failing. The range check then rejects 50 or
            // 5000 before anything is stored, while 500 is accepted.
            int duration = Integer.valueOf(newValue.toString());
            if (duration < 100 || duration > 3000)
                return false;
            ReaderSettings.pageAnimTime = duration;
            preference.setSummary(describeValue(preference, newValue));
        }
        else if (preference == keepScreenOn)
        {
            // Check boxes deliver a Boolean, so the cast holds for these rows.
            ReaderSettings.keepScreenOn = (Boolean) newValue;
        }
        else if (preference == keepOneLine)
        {
            ReaderSettings.reserveLine = (Boolean) newValue;
        }
        else if (preference == continuousReadMode)
        {
            ReaderSettings.directToRead = (Boolean) newValue;
        }
        else if (preference == hiddenFilesVisible)
        {
            GlobalState.hiddenFilesVisible = (Boolean) newValue;
            // A file manager found on the activity stack is reloaded at once so the change shows
            // without reopening it. When none is found, only the static flag changes.
            Fileman f = (Fileman)ActivityStack.getInstance().findActivity(Fileman.class);
            if(f!=null)
                f.reloadDirectory(true);
        }
        else if (preference instanceof DialogCheckPreference)
        {
            CheckBox cb = (CheckBox) newValue;
            int cbid = cb.getId();
            // Ids that match none of the three checkboxes are ignored.
            if (cbid == R.id.prgind_cb)
            {
                ReaderSettings.paragraphIndent = cb.isChecked();
            }
            else if (cbid == R.id.err_break_cb)
            {
                ReaderSettings.removeErrBreak = cb.isChecked();
            }
            else if (cbid == R.id.filtersp_cb)
            {
                ReaderSettings.filterSpLine = cb.isChecked();
            }
        }
        else if (preference instanceof ButtonPreference)
        {
            // Unboxing the Integer compares the pressed button's view id.
            if ((Integer) newValue == R.id.btn_sysbackup)
            {
                // Without readable external storage the backup is skipped with a toast. True is
                // still returned, since this row holds no value to reject.
                if (!StorageManager.getInstance().readable)
                {
                    Toast.makeText(this, "无法进行备份：SD不存在", Toast.LENGTH_SHORT).show();
                    return true;
                }
                // Settings are saved first so the zipped files hold the current in-memory values.
                AppStorage.saveSettings();
                String zipName = Environment.getExternalStorageDirectory()
                        .getAbsolutePath()
                        + PathConstants.cacheDirName + "/backup/config.zip";
                // Every entry of the app data directory goes into one archive at the fixed path
                // that restoreBackup reads.
                File[] files = this.getFilesDir().getParentFile().listFiles();
                try
                {
                    ArchiveUtils.zipFiles(files, zipName, "mobclick_agent");
                    Toast.makeText(this, "软件数据备份成功", Toast.LENGTH_SHORT).show();
                }
                catch (Exception e)
                {
                     e.printStackTrace();
                     Toast.makeText(this, "软件数据备份失败", Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                // The restore only starts from the positive button's listener, and both listeners
                // receive this activity.
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.app_title)
                        .setMessage("本操作将使用您上次备份数据或软件缺省参数覆盖当前所有配置项，是否继续？")
                        .setPositiveButton("继续",
                                new RestoreBackupClickListener(this)).setNegativeButton(
                                R.string.cancel, new RestoreCancelClickListener(this)).create();
                dialog.show(); 
            }
        }
        else if (preference instanceof PwdPreference)
        {
            // The stored token is compared as a SHA-1 hex digest and read with an empty default.
            // strings[0] holds the current password typed and strings[1] the new one.
            String token = AppStorage.getStringPref("syspref_usertoken", "");
            String[] strings = (String[]) newValue;
            String content = AppUtils.sha1Hex(strings[0]);
            if (content.compareTo(token) == 0)
            {
                // An empty new password removes the token, and the toast appears only if a token
                // was actually stored.
                if (strings[1].length() <= 0)
                {
                    if (AppStorage.containsPref("syspref_usertoken"))
                    {
                        AppStorage.removePref("syspref_usertoken");
                        Toast.makeText(this, "取消口令成功", Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    // Only the digest of the new password is handed to the preference, never the
                    // plain text.
                    content = AppUtils.sha1Hex(strings[1]);
                    ((PwdPreference) preference).setPassword(content);
                    Toast.makeText(this, "设置口令成功", Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                // A wrong current password changes nothing, yet the method still returns true.
                Toast.makeText(this, "您输入的当前密码不正确", Toast.LENGTH_SHORT).show();
            }
        }
        return true;
    }

    @Override
    protected void onStart()
    {
        // This runs on every return to the screen, so changes made to the static settings
        // elsewhere show up here. Setting checked state, text or value in code does not call
        // onPreferenceChange.
        super.onStart();

        String t = "";
        continuousReadMode.setChecked(ReaderSettings.directToRead);
        keepScreenOn.setChecked(ReaderSettings.keepScreenOn);
        keepOneLine.setChecked(ReaderSettings.reserveLine);
        // This guards the row that exists only when embeddedInTab.
        if ( hiddenFilesVisible!= null)
        {
            hiddenFilesVisible.setChecked(GlobalState.hiddenFilesVisible);
        }
        t = String.valueOf(ReaderSettings.pageAnimTime);
        pageAnimationDuration.setText(t);
        pageAnimationDuration.setSummary(describeValue(pageAnimationDuration, t));
        
        t = String.valueOf(ReaderSettings.volumePageAction);
        volumeKeyAction.setValue(t);
        volumeKeyAction.setSummary(describeValue(volumeKeyAction, t));

        t = String.valueOf(ReaderSettings.restTime);
        restIntervalMinutes.setText(t);
        restIntervalMinutes.setSummary(describeValue(restIntervalMinutes, t));

        t = String.valueOf(ReaderSettings.idleExitMode);
        idleExitMinutes.setText(t);
        idleExitMinutes.setSummary(describeValue(idleExitMinutes, t));

        // backKeyAction is null unless embeddedInTab, so its value and summary are only filled
        // when the row exists.
        if (backKeyAction != null)
        {
            t = String.valueOf(GlobalState.backKeyAction);
            backKeyAction.setValue(t);
            backKeyAction.setSummary(describeValue(backKeyAction, t));
        }

    }

}
