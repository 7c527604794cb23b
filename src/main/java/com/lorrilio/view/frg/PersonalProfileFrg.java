/*
 * Builds an editable customer profile form from a serialized list of field definitions, one
 * single-entry map per field keyed by the field code, and records edits into the host activity's
 * profile map. initView first scans fields whose type contains a '|' and links each first-level
 * option to the sub-options of a dependent field, storing these links in values. It then adds one
 * row per field: text rows write on every keystroke, and select rows open a picker activity.
 * Picker results come back through onActivityResult, which uses clickView to find the row, stores
 * the chosen key, redraws the age icon when sex or age changes, and resets a dependent field when
 * its first-level field changes. Values are read from parent.detail and written to parent.profile,
 * so the host must be a PersonalProfileAct whose detail is ready before initView runs.
 */
package com.lorrilio.view.frg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrilio.bean.ConditionsResult;
import com.lorrilio.bean.ProfileInfo;
import com.lorrilio.bean.SYSDictResult.PersonalProfile;
import com.lorrilio.bean.SYSDictResult.ValueInfo;
import com.lorrilio.httpexception.ExceptionHandler;
import com.lorrilio.view.R;
import com.lorrilio.view.act.ChooseAgeConditionsAct;
import com.lorrilio.view.act.ChooseConditionsAct;
import com.lorrilio.view.act.MultiChooseConditionsAct;
import com.lorrilio.view.act.PersonalProfileAct;
import com.lorrilio.view.base.BaseFrg;
import com.lorrilio.view.utils.CustomerUtil;
import com.lorrilio.view.utils.OtherUtils;
import com.lorrilio.view.utils.ViewUtils;
import com.lorrilio.view.widget.KeyboardListenRelativeLayout;
import com.lorrilio.view.widget.MyScrollView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Listens to its scroll view and keyboard layout so that scrolling while the keyboard is open can
 * hide the keyboard.
 */
public class PersonalProfileFrg extends BaseFrg implements MyScrollView.ScrollViewListener,

        KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener {

    /**
     * Host activity, cast from mContext; its detail supplies stored values and its profile map
     * receives edits.
     */
    private PersonalProfileAct parent;

    private MyScrollView sv;

    private LinearLayout content_layout;

    /**
     * Field definitions from the arguments; only the first key of each map is used, as the field
     * code.
     */
    private ArrayList<HashMap<String, PersonalProfile>> personal;

    /**
     * Row that last opened a picker; onActivityResult writes the result into it.
     */
    private View clickView;

    /**
     * One request code shared by the single, multi and age pickers.
     */
    public static int CHOOSE_CONDITION_REQUESTCODE = 88;

    /**
     * Text inputs by field code; these are walked when the keyboard appears.
     */
    private HashMap<String, EditText> views;

    private KeyboardListenRelativeLayout keyboardLayout;

    /**
     * Links keyed by first-level field code; filled in initView's first pass and given their row
     * views in addContentItemView.
     */
    private HashMap<String, FirstV> values;

    private Gson mGson;

    /**
     * Sex key from parent.detail, replaced when a sex is picked; it is joined with the age key to
     * choose the age icon, and empty or "0" blocks the age picker.
     */
    private String sex = "";

    /**
     * Row of the age field, or null when no such row was built.
     */
    private View ageView;

    /**
     * Packs the field list under the "personal" key that initView reads back.
     */
    public static Bundle buildBundle(ArrayList<HashMap<String, PersonalProfile>> personal) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("personal", personal);
        return bundle;
    }

    @Override
    protected int contentView() {
        return R.layout.frg_personal_base_info;
    }

    @Override
    protected boolean titleBarVisible() {
        return false;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Without arguments nothing is built and the maps and views stay null.
        if (getArguments() != null) {
            personal = (ArrayList<HashMap<String, PersonalProfile>>) getArguments()
                    .getSerializable("personal");
            parent = (PersonalProfileAct) mContext;

            mGson = new Gson();

            views = new HashMap<String, EditText>();
            values = new HashMap<String, FirstV>();
            
            sv = (MyScrollView) findViewById(R.id.scroll_sv);
            sv.setScrollViewListener(this);

            keyboardLayout = (KeyboardListenRelativeLayout) findViewById(R.id.keyboardRelativeLayout);
            keyboardLayout.setOnKeyboardStateChangedListener(this);

            content_layout = (LinearLayout) findViewById(R.id.content_layout);

            // Read before the rows are built because the age row uses it to draw its icon.
            sex = parent.detail.getValue("sex");

            int count = OtherUtils.listSize(personal);
            for (int i = 0; i < count; i++) {
                HashMap<String, PersonalProfile> per = personal.get(i);
                if (per == null || per.size() == 0)
                    continue;
                String key = (String) per.keySet().toArray()[0];
                PersonalProfile file = per.get(key);
                if (file == null)
                    continue;
                // A type with a '|' splits into more than one part and marks a possible
                // first-level field; a plain type gives one part and is skipped here.
                String[] types = file.type.split("\\|");
                if (types.length > 1
                        && !OtherUtils.isMapEmpty(file.value)) {

                    FirstV fv = new FirstV();
                    Object[] fkeys = file.value.keySet().toArray();
                    HashMap<String, HashMap<String, ValueInfo>> svs = new HashMap<String, HashMap<String, ValueInfo>>();
                    for (int j = 0; j < fkeys.length; j++) {
                        String fkey = fkeys[j].toString();
                        HashMap<String, ?> option = file.value
                                .get(fkey);
                        Object[] optionKeys = option.keySet().toArray();
                        for (int m = 0; m < optionKeys.length; m++) {
                            String optionKey = optionKeys[m].toString();
                            // An option with exactly three keys is read as name, del and one extra
                            // key; that extra key is the code of the dependent field, and its
                            // value holds that field's sub-options for this option.
                            if (optionKeys.length == 3
                                    && !TextUtils.equals(optionKey, "name")
                                    && !TextUtils.equals(optionKey, "del")) {
                                Object childOptions = option.get(optionKey);
                                // The sub-options arrive as loosely typed map data, so they are
                                // written to JSON and parsed back as ValueInfo maps; a parse
                                // failure leaves value null and the option is skipped.
                                String result = mGson.toJson(childOptions);
                                HashMap<String, ValueInfo> value = null;
                                try {
                                    value = mGson
                                            .fromJson(
                                                    result,
                                                    new TypeToken<HashMap<String, ValueInfo>>() {
                                                    }.getType());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (value != null) {
                                    svs.put(fkey, value);
                                    // svs is keyed by first-level option key, so picking option
                                    // "1" later looks up svs.get("1"); key ends as the dependent
                                    // code of the last option read.
                                    fv.key = optionKey;
                                }
                            }
                        }
                    }
                    // Stored only when some option gave sub-options, so every FirstV in values has
                    // a non-null key.
                    if (!OtherUtils.isMapEmpty(svs)) {
                        fv.value = svs;
                        values.put(key, fv);
                    }

                }
            }

            // Second pass builds rows. It runs after the first pass so that addContentItemView can
            // already find each field's link in values.
            for (int i = 0; i < count; i++) {

                HashMap<String, PersonalProfile> per = personal.get(i);
                if (per == null || per.size() == 0)
                    continue;
                String key = (String) per.keySet().toArray()[0];
                PersonalProfile file = per.get(key);
                if (file == null)
                    continue;
                // The code exists only as the map key, so it is copied onto the definition for
                // later lookups in parent.detail, parent.profile and values.
                file.code = key;

                // isLast follows the list index, not the rows actually added.
                addContentItemView(file, i == count - 1);
            }
            // An empty, hidden row is appended after all field rows.
            View v = View.inflate(mContext,
                    R.layout.item_add_new_customer_normal, null);
            v.setVisibility(View.GONE);
            content_layout.addView(v);
        }
    }

    /**
     * Builds one row for a field and appends it to content_layout; deleted fields, edit flags
     * other than "yes" or "no", and editable types other than the four handled add nothing.
     */
    private void addContentItemView(final PersonalProfile file, boolean isLast) {

        if (file == null)
            return;

        if (TextUtils.equals(file.del, "yes")) {
            return;
        }

        View v = null;
        // Only the part before the first '|' picks the row layout.
        String type = file.type.split("\\|")[0];

        if (TextUtils.equals(file.edit, "yes")) {
            if (TextUtils.equals(type, "text-word")) {
                v = View.inflate(mContext,

                R.layout.item_add_new_customer_edit_text, null);

                EditText type_tv = (EditText) v.findViewById(R.id.type_tv);
                String value = parent.detail.getValue(file.code);
                // A stored "0" is shown as an empty box.
                if (TextUtils.equals("0", value))
                    value = "";
                type_tv.setText(value);
                // Puts the cursor after the prefilled text.
                type_tv.setSelection(type_tv.getEditableText().toString()
                        .length());
                type_tv.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                            int before, int count) {
                        // Each change writes the whole current text to parent.profile, so text
                        // fields need no separate save step.
                        putValue(file, s.toString());
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                            int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

                views.put(file.code, type_tv);

            } else if (TextUtils.equals(type, "text-num")) {
                v = View.inflate(mContext,

                R.layout.item_add_new_customer_edit_number, null);

                EditText type_tv = (EditText) v.findViewById(R.id.type_tv);
                String value = parent.detail.getValue(file.code);
                if (TextUtils.equals("0", value))
                    value = "";
                type_tv.setText(value);
                type_tv.setSelection(type_tv.getEditableText().toString()
                        .length());
                type_tv.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                            int before, int count) {
                        putValue(file, s.toString());
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                            int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                views.put(file.code, type_tv);
            } else if (TextUtils.equals(type, "select-sigle")
                    || TextUtils.equals(type, "select-mulit")) {
                v = View.inflate(mContext,

                R.layout.item_add_new_customer_click, null);

                TextView value_tv = (TextView) v.findViewById(R.id.type_tv);
                String value = parent.detail.getValue(file.code);
                // The tag keeps the stored key while ViewUtils.upViewData fills the visible text;
                // getSysValue and onActivityResult read the key back from this tag.
                value_tv.setTag(value);

                ViewUtils.upViewData(mContext, value_tv, value, file);

                // The click passes the whole row to contentItemClick; the row's tag is set to the
                // definition further down.
                v.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        contentItemClick(v);
                    }
                });
            }
        } else if (TextUtils.equals(file.edit, "no")) {
            v = View.inflate(mContext, R.layout.item_add_new_customer_normal,
                    null);
            TextView value_tv = (TextView) v.findViewById(R.id.type_tv);
            String value = parent.detail.getValue(file.code);
            value_tv.setText(value);
            ViewUtils.upViewData(mContext, value_tv, value, file);
        }
        if (v != null) {
            TextView must_tv = (TextView) v.findViewById(R.id.must_tv);
            // must is dereferenced, so it must be non-null; "yes" shows the required marker, and
            // anything else hides it while keeping its space.
            if (file.must.equals("yes"))
                must_tv.setVisibility(View.VISIBLE);
            else
                must_tv.setVisibility(View.INVISIBLE);
            TextView item_title_tv = (TextView) v.findViewById(R.id.value_tv);
            item_title_tv.setText(file.name);
            v.setTag(file);
            
            if(TextUtils.equals("age", file.code)){
                ageView = v;
                String age = parent.detail.getValue("age");
                // The icon is skipped when the stored age is "0"; for example, sex "1" with age
                // "3" asks CustomerUtil for the resource of "13".
                if(!TextUtils.isEmpty(sex + age) && !TextUtils.equals(age, "0")){
                    ImageView header = (ImageView) ageView.findViewById(R.id.view_iv);
                    header.setBackgroundResource(CustomerUtil
                            .getAgeResId(sex+age));
                    header.setVisibility(View.VISIBLE);

                }
            }
            
            // The last field's divider is hidden.
            if (isLast)
                v.findViewById(R.id.line_v).setVisibility(View.GONE);
            // A first-level field's row becomes fv; a dependent field's row becomes sv of every
            // link whose key names it.
            if (!OtherUtils.isMapEmpty(values)) {
                if (values.containsKey(file.code)) {
                    FirstV fv = values.get(file.code);
                    fv.fv = v;
                    values.put(file.code, fv);
                } else {
                    Object[] vKeys = values.keySet().toArray();
                    for (int i = 0; i < vKeys.length; i++) {
                        String vkey = vKeys[i].toString();
                        FirstV fv = values.get(vkey);
                        if (fv.key.equals(file.code)) {
                            fv.sv = v;
                            values.put(vkey, fv);
                        }
                    }
                }
            }
            content_layout.addView(v);
        }
    }

    /**
     * Opens the picker that fits the row: an age row uses the age picker whatever its type, and
     * other rows use the single or multi picker by type. The row is saved in clickView first so
     * that the result can find it.
     */
    protected void contentItemClick(View v) {

        clickView = v;

        PersonalProfile file = (PersonalProfile) v.getTag();

        TextView value_tv = (TextView) v.findViewById(R.id.type_tv);

        String value = value_tv.getText().toString();

        ArrayList<String> values = new ArrayList<String>();
        ArrayList<String> keys = new ArrayList<String>();
        getSysValue(file, keys, values);

        // With no options, which includes getSysValue refusing because the first-level field is
        // empty, no picker opens.
        if (OtherUtils.listSize(values) == 0)
            return;

        if (TextUtils.equals(file.code, "age")) {
            // The age picker needs a sex, and empty or "0" counts as none.
            if(TextUtils.equals(sex, "0") || TextUtils.isEmpty(sex)){
                Toast.makeText(mContext, "请选选择客户性别", Toast.LENGTH_SHORT).show();
                return;
            }
            // The 岁 suffix is stripped so that the shown text can match an option name, e.g. "25岁"
            // becomes "25".
            value = value.replace("岁", "");
            // -1 tells the picker nothing is selected; indexOf also gives -1 for text that matches
            // no option.
            int index = -1;
            if (!TextUtils.isEmpty(value))
                index = values.indexOf(value);
            Bundle bundle = new Bundle();
            bundle.putInt("curPosition", index);
            bundle.putStringArrayList("values", values);
            bundle.putStringArrayList("keys", keys);
            bundle.putString("sex", sex);
            ChooseAgeConditionsAct.LaunchActFroResult(this,
                    CHOOSE_CONDITION_REQUESTCODE, bundle);
        } else {

            String type = file.type.split("\\|")[0];
            if (TextUtils.equals(type, "select-sigle")) {

                int index = -1;
                if (!TextUtils.isEmpty(value))
                    index = values.indexOf(value);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("values", values);
                bundle.putStringArrayList("keys", keys);
                bundle.putInt("curPosition", index);
                ChooseConditionsAct.LaunchActFroResult(this,
                        CHOOSE_CONDITION_REQUESTCODE, bundle);

            } else if (TextUtils.equals(type, "select-mulit")) {
                ArrayList<Integer> position = new ArrayList<Integer>();
                if (!TextUtils.isEmpty(value)) {
                    // The text is split on spaces, and each piece found in values adds its index;
                    // for example, "A C" against [A, B, C] gives [0, 2], and pieces not found are
                    // dropped.
                    String[] valueSlpit = value.split(" ");
                    for (int i = 0, count = valueSlpit.length; i < count; i++) {
                        if (values.indexOf(valueSlpit[i]) >= 0)
                            position.add(values.indexOf(valueSlpit[i]));
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("values", values);
                bundle.putStringArrayList("keys", keys);
                bundle.putIntegerArrayList("curPosition", position);
                MultiChooseConditionsAct.LaunchActFroResult(this,
                        CHOOSE_CONDITION_REQUESTCODE, bundle);
            }
        }

    }

    /**
     * Fills keys and values in parallel with the non-deleted options, so keys.get(i) is the code
     * of values.get(i). A dependent field takes the sub-options of the value picked in its
     * first-level field; any other field uses its own value map.
     */
    private void getSysValue(PersonalProfile file, ArrayList<String> keys,
            ArrayList<String> values) {
        // A dependent field also needs its own value map to be non-empty, or it gets no options.
        if (OtherUtils.isMapEmpty(file.value)) {
            return;
        }
        String fkey = "";
        // 如果是第二个选项根据第一个选项做处理
        if (!OtherUtils.isMapEmpty(this.values)) {
            // Finds the first-level field whose link names this field; if several do, the first in
            // HashMap order wins.
            Object[] fKeys = this.values.keySet().toArray();

            for (int i = 0; i < fKeys.length; i++) {
                String fky = (String) fKeys[i];
                FirstV hv = this.values.get(fky);
                if (hv.key.equals(file.code)) {
                    fkey = fky;
                    break;
                }
            }
        }
        if (!TextUtils.isEmpty(fkey)) {
            if (this.values.containsKey(fkey)) {
                FirstV fv = this.values.get(fkey);
                // A link whose first-level row was never built leaves both lists empty.
                if (fv != null && fv.fv != null) {
                    TextView tv = (TextView) fv.fv
                            .findViewById(R.id.type_tv);
                    // Nothing is picked yet in the first-level field, so a toast asks for that
                    // field by its name and the lists stay empty, which means no picker opens.
                    if (TextUtils.isEmpty(tv.getText().toString())) {
                        String name = "";
                        int count = OtherUtils.listSize(personal);
                        for (int i = 0; i < count; i++) {
                            HashMap<String, PersonalProfile> per = personal
                                    .get(i);
                            if (per == null
                                    || per.size() == 0)
                                continue;
                            String key = (String) per.keySet()
                                    .toArray()[0];
                            if (TextUtils
                                    .equals(fkey, key)) {
                                PersonalProfile pp = per
                                        .get(key);
                                name = pp.name;
                                break;
                            }
                        }
                        if (!TextUtils.isEmpty(name))
                            ExceptionHandler.toastException(
                                    mContext, "请选择"
                                    + name);
                        return;
                    }
                    // The sub-option map is looked up with the first-level key in the row's tag
                    // (the chosen key, else the one stored in parent.detail), not with its text.
                    String value = tv.getTag() != null ? (String) tv.getTag() : parent.detail
                            .getValue(fkey);
                    if (!OtherUtils
                            .isMapEmpty(fv.value)) {
                        HashMap<String, ValueInfo> sys = fv.value
                                .get(value);
                        if (!OtherUtils
                                .isMapEmpty(sys)) {
                            Object[] vKeys = sys
                                    .keySet()
                                    .toArray();
                            // String keys sort lexicographically, e.g. "10" before "2".
                            Arrays.sort(vKeys);
                            for (int k = 0; k < vKeys.length; k++) {
                                String vKey = (String) vKeys[k];
                                ValueInfo lv = sys
                                        .get(vKey);
                                // Only sub-options with del "no" are offered.
                                if (lv.del.equals("no")) {
                                    keys.add(vKey);
                                    values.add(lv.name);
                                }
                            }

                        }
                    }
                    return;
                }
            }
            return;
        } else {
            // Top-level options are ordered by OtherUtils.sort before filtering.
            Object[] vKeys = file.value.keySet().toArray();
            vKeys = OtherUtils.sort(vKeys);
            for (int k = 0; k < vKeys.length; k++) {
                String vKey = (String) vKeys[k];
                HashMap<String, ?> value = file.value.get(vKey);
                if (value != null && value.size() > 0) {
                    // String.valueOf turns a missing entry into "null", which is not empty, so the
                    // del check below is what drops entries without "no".
                    String name = String.valueOf(value
                            .get("name"));
                    String del = String.valueOf(value
                            .get("del"));
                    if (!TextUtils.isEmpty(name)
                            && !TextUtils.isEmpty(del)
                            && del.equals("no")) {
                        keys.add(vKey);
                        values.add(name);
                    }
                }
            }
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All three pickers share one request code. clickView, set in contentItemClick, tells
        // which row the result belongs to; a screen rebuilt meanwhile has none, and the result is
        // dropped.
        if (requestCode == CHOOSE_CONDITION_REQUESTCODE
                && resultCode == Activity.RESULT_OK && data != null && clickView != null) {
            // The picker returns a ConditionsResult whose key is stored and whose value is
            // displayed.
            ConditionsResult result = (ConditionsResult) data
                    .getSerializableExtra("result");

            TextView value_tv = (TextView) clickView
                    .findViewById(R.id.type_tv);
            value_tv.setText(result.value);
            // The tag now holds the picked key, in the same form that addContentItemView took from
            // parent.detail.
            value_tv.setTag(result.key);

            PersonalProfile file = (PersonalProfile) clickView
                    .getTag();
            
            // Changing sex redraws the age icon, because the icon depends on sex and age together.
            // The age row's tag holds its stored age key. A tab without an age row has no icon.
            if (TextUtils.equals("sex", file.code) && ageView != null) {
                // sex is updated before the icon is redrawn, and the age picker later receives
                // this new value.
                sex = result.key;
                TextView age_tv = (TextView) ageView.findViewById(R.id.type_tv);
                String age = (String) age_tv.getTag();
                if (!TextUtils.equals(age, "")) {
                    ImageView header = (ImageView) ageView.findViewById(R.id.view_iv);
                    header.setBackgroundResource(CustomerUtil
                            .getAgeResId(sex+age));
                    header.setVisibility(View.VISIBLE);
                }
            }


            // ageView was set to this row when the age row was built.
            if(TextUtils.equals("age", file.code)){
                ImageView header = (ImageView) ageView.findViewById(R.id.view_iv);
                header.setBackgroundResource(CustomerUtil
                        .getAgeResId(sex+result.key));
                header.setVisibility(View.VISIBLE);
            }

            // The picked key, not the shown name, is written to parent.profile.
            putValue(file, result.key);
            ViewUtils.upViewData(mContext, value_tv, result.key, file);

            // 选择第一个选项则重新选择第二个选项
            if (!OtherUtils.isMapEmpty(values)
                    && values.containsKey(file.code)) {
                FirstV fv = values.get(file.code);
                // A first-level field with no dependent row has nothing to reset.
                if (fv == null || fv.sv == null)
                    return;
                TextView tv = (TextView) fv.sv.findViewById(R.id.type_tv);
                tv.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(result.key)) {
                    tv.setText("");
                    // The code-only putValue changes only an entry already in parent.profile; if
                    // there is none, nothing is recorded.
                    putValue(fv.key, "");
                } else if (OtherUtils.isMapEmpty(fv.value)) {
                    tv.setText("");
                    putValue(fv.key, "");
                } else {
                    // The dependent field is reset to the first non-deleted sub-option in HashMap
                    // iteration order. That key is stored through the definition in the row's tag,
                    // which creates the entry if needed.
                    HashMap<String, ValueInfo> lv = fv.value.get(result.key);
                    if (OtherUtils.isMapEmpty(lv)) {
                        tv.setText("");
                        putValue(fv.key, "");
                    } else {
                        Object[] lkeys = lv.keySet().toArray();
                        for (int i = 0; i < lkeys.length; i++) {
                            String lk = (String) lkeys[i];
                            ValueInfo value = lv.get(lk);
                            if (value.del.equals("no")) {
                                tv.setText(value.name);
                                putValue((PersonalProfile) fv.sv.getTag(), lk);
                                break;
                            }
                        }
                    }

                }
            }
        }
        // The base class still receives every result, including handled ones.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onKeyboardStateChanged(int state) {
        switch (state) {
            case -2: // keyboard hidden
                sv.setShow(false);
                break;
            case -3: // keyboard shown
                sv.setShow(true);
                // When the keyboard opens, the focused text box gets its cursor moved to the end
                // of its text.
                Object[] keys=views.keySet().toArray();
                for (int i = 0; i < views.size(); i++) {
                    EditText tv = views.get(keys[i]);
                    if (tv.isFocused()) {
                        tv.setSelection(tv.getText().toString().length());
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onScrollChanged() {
        // -3: keyboard shown
        if (keyboardLayout.getSoftState() == -3) {
            // Scrolling while the keyboard is open closes it.
            OtherUtils.closeSoftKey(getActivity());
        }
    }

    /**
     * Position callback required by the listener; it does nothing here.
     */
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        
    }
    
    /**
     * Records a value under the field code. On first use it creates the profile map and an entry
     * holding the field's name and required flag; later calls replace only value.
     */
    private void putValue(PersonalProfile file,String value){
        ProfileInfo info;
        if(parent.profile == null)
            parent.profile = new HashMap<String, ProfileInfo>();
        if(parent.profile.containsKey(file.code)){
            info = parent.profile.get(file.code);
            info.value = value;
        }else{
            info = new ProfileInfo();
            info.must = file.must;
            info.name = file.name;
            info.value = value;
        }
        parent.profile.put(file.code,info);
    }
    
    /**
     * Updates value only for a code already present, since there is no definition here to supply
     * name and must. A null map is created as a LinkedHashMap, while the other overload creates a
     * HashMap.
     */
    private void putValue(String code,String value){
        ProfileInfo info;
        if(parent.profile == null)
            parent.profile = new LinkedHashMap<String, ProfileInfo>();
        if(parent.profile.containsKey(code)){
            info = parent.profile.get(code);
            info.value = value;
        }else{
            return;
        }
        parent.profile.put(code,info);
    }
    
    /**
     * Links a first-level select field to its dependent field: fv and sv are their rows, key is
     * the dependent field's code, and value maps each first-level option key to the dependent
     * field's sub-options.
     */
    class FirstV {
        View fv;// 第一个选择框
        View sv;// 第二个选择框
        String key;// 关系key，可以关联
        HashMap<String, HashMap<String, ValueInfo>> value;
    }
}
