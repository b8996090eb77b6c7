/*
 * Requests the kid-protection configuration and turns the response into a ChannelRequest whose
 * shape depends on the config's birth_mode. Mode 2 builds one RegionConfig for each usable
 * region_list entry. Mode 3 builds a single RegionConfig from curr_region_info and
 * age_detail_list. Any other mode reads the top-level country_codes and minor_mapping instead. All
 * three branches pass the same two flags through setVisible and setClickable. buildParams always
 * sends the device id, and sends token, user id and scene only when they are present.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KidProtectConfigRequest extends ApiRequest<ChannelRequest> {
    private String deviceId;
    private String userId;
    private String token;
    private LoginScene scene;

    public KidProtectConfigRequest(LoginScene scene, String deviceId, String userId, String token) {
        super(0, "/api/kid_protect/configs");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.scene = scene;
    }

    @Override
    protected ChannelRequest parseResponse(Context context, JSONObject json) throws JSONException {
        JSONObject config = json.optJSONObject("config");
        String privacyGuideText = null;
        String defaultBirthday = null;
        // Every flag defaults to 1, so a response with no config object falls to the default
        // branch below, with region selection shown, the default birthday used and reconfirmation
        // required.
        int birthMode = 1;
        int showRegionSelect = 1;
        int useDefaultBirthday =1;
        int needReconfirm = 1;
        if (config != null) {
            // optString without a fallback returns an empty string, not null, for a missing key,
            // so these two values stay null only when config itself is absent.
            privacyGuideText = config.optString("privacy_guide_text");
            defaultBirthday = config.optString("default_birthday");
            birthMode = config.optInt("birth_mode", 1);
            showRegionSelect = config.optInt("show_region_select", 1);
            useDefaultBirthday = config.optInt("use_default_birthday", 1);
            needReconfirm = config.optInt("need_reconfirm", 1);
        }
        ArrayList<KeyValue> items = new ArrayList<>();
        // birthMode can only be 2 or 3 when config was present, so config is non-null inside these
        // two branches.
        if (birthMode == 2) {
            HashMap<String, RegionConfig> regionConfMap = new HashMap<>();
            JSONArray regionConfigs = config.optJSONArray("region_list");
            if (regionConfigs != null) {
                for (int i = 0; i < regionConfigs.length(); i ++) {
                    JSONObject entry = regionConfigs.optJSONObject(i);
                    if (entry == null) {
                        continue;
                    }
                    RegionConfig regionConfig = new RegionConfig();
                    regionConfig.isoCode = entry.optString("iso_code", "");
                    regionConfig.name = entry.optString("name", "");
                    JSONArray ageStageList = entry.optJSONArray("age_stage_list");
                    // A region is recorded only when it carries an age_stage_list array; an entry
                    // without one is dropped even if it has an ISO code and a name.
                    if (ageStageList != null) {
                        for(int j = 0; j < ageStageList.length(); j ++) {
                            JSONObject ageStageObj = ageStageList.optJSONObject(j);
                            if (ageStageObj == null) {
                                continue;
                            }
                            // Stages with an empty or missing key are skipped, while a missing
                            // text becomes an empty string and a missing age_type defaults to 1.
                            String key = ageStageObj.optString("key");
                            if (TextUtils.isEmpty(key)) {
                                continue;
                            }
                            String text = ageStageObj.optString("text");
                            int ageType = ageStageObj.optInt("age_type", 1);
                            RegionConfig.AgeStage ageStage = new RegionConfig.AgeStage(key, text, ageType);
                            regionConfig.ageStages.add(ageStage);
                        }
                        // If two entries share an iso_code, both stay in items, but the later one
                        // replaces the earlier one in the map.
                        regionConfMap.put(regionConfig.isoCode, regionConfig);
                        items.add(new KeyValue(regionConfig.isoCode, regionConfig.name));
                    }
                    
                }
            }
            ChannelRequest result = new ChannelRequest(birthMode, privacyGuideText, showRegionSelect == 1, items, regionConfMap);
            return result.setVisible(useDefaultBirthday == 1).setClickable(needReconfirm == 1);
        } else if (birthMode == 3) {
            HashMap<String, RegionConfig> regionConfMap = new HashMap<>();
            // Mode 3 always yields exactly one region. When curr_region_info is missing, its
            // isoCode and name stay null, and null becomes the map key.
            RegionConfig regionConfig = new RegionConfig();
            JSONObject regionInfo = config.optJSONObject("curr_region_info");
            if (regionInfo != null) {
                regionConfig.isoCode = regionInfo.optString("iso_code", "");
                regionConfig.name = regionInfo.optString("name", "");
                
            }
            // Unlike mode 2, the age stages come from config rather than from a region entry, and
            // the region is kept whether or not this list exists.
            JSONArray ageStageList = config.optJSONArray("age_detail_list");
            if (ageStageList != null) {
                for(int j = 0; j < ageStageList.length(); j ++) {
                    JSONObject ageStageObj = ageStageList.optJSONObject(j);
                    if (ageStageObj == null) {
                        continue;
                    }
                    String key = ageStageObj.optString("key");
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }
                    String text = ageStageObj.optString("text");
                    int ageType = ageStageObj.optInt("age_type", 1);
                    RegionConfig.AgeStage ageStage = new RegionConfig.AgeStage(key, text, ageType);
                    regionConfig.ageStages.add(ageStage);
                }
            }
            regionConfMap.put(regionConfig.isoCode, regionConfig);
            items.add(new KeyValue(regionConfig.isoCode, regionConfig.name));
            // This constructor takes no default birthday; defaultBirthday is only passed on in the
            // fallback branch.
            ChannelRequest result = new ChannelRequest(birthMode, privacyGuideText, showRegionSelect == 1, items, regionConfMap);
            return result.setVisible(useDefaultBirthday == 1).setClickable(needReconfirm == 1);
        }

        //下面为其余 birth_mode 的情况（默认值为1）
        JSONArray countryCodes = json.optJSONArray("country_codes");
        if (countryCodes != null) {
            for (int i = 0; i < countryCodes.length(); i ++) {
                // getJSONArray throws JSONException when an element is not an array, which aborts
                // the whole parse. Inner arrays with fewer than two items are skipped, and items
                // past the second are ignored.
                JSONArray entry = countryCodes.getJSONArray(i);
                if (entry.length() < 2) {
                    continue;
                }
                // For example, ["JP", "Japan"] becomes a KeyValue with key JP and value Japan.
                items.add(new KeyValue(entry.getString(0), entry.getString(1)));
            }
        }

        // Only a value of exactly 1 turns on the ban flag passed to ChannelRequest; any other
        // number or a missing key leaves it off.
        int banMinorUpdate = json.optInt("ban_minor_update", 0);

        JSONObject minorMapping = json.optJSONObject("minor_mapping");
        HashMap<String, Integer> mapping = new HashMap<>();
        if (minorMapping != null) {
            Iterator<String> iterator = minorMapping.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                Integer value = null;
                try {
                    // optInt returns 0 for a missing or non-numeric value, so such entries are
                    // stored as 0 rather than dropped; for example, {"US": 13} stores US mapped to
                    // 13.
                    value = minorMapping.optInt(key);
                } catch (Exception e) {
                    // ignore
                }
                if (value == null) {
                    continue;
                }
                mapping.put(key, value);
            }
        }

        ChannelRequest result = new ChannelRequest(items, mapping, privacyGuideText, defaultBirthday, showRegionSelect == 1, banMinorUpdate == 1);
        return result.setVisible(useDefaultBirthday == 1).setClickable(needReconfirm == 1);
    }


    @Override
    protected ArrayList<NameValue> buildParams(Context context) {
        // device_id is added even if it is null; the other three parameters follow in this order,
        // and only when they are non-empty or non-null.
        ArrayList<NameValue> result = new ArrayList<NameValue>();
        result.add(new NamedValue("device_id", deviceId));
        if (!TextUtils.isEmpty(token)) {
            result.add(new NamedValue("token", token));
        }
        if (!TextUtils.isEmpty(userId)) {
            result.add(new NamedValue("user_id", userId));
        }
        if (this.scene != null) {
            // The scene's value field is what gets sent as the parameter.
            result.add(new NamedValue("scene", this.scene.value));
        }
        return result;
    }
}
