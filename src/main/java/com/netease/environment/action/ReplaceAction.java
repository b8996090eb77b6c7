/*
 * Masks the parts of a text that any configured replacement regex matches. The patterns run over
 * formatText, and each matched position is flagged in a per-character array. The output is then
 * built from srcText: unflagged characters are copied, and each contiguous flagged run becomes one
 * copy of the configured replacement string. The outcome is returned as a JSON string with a
 * numeric code: 100 for bad input or interruption, 206 with the masked text and hit regex ids, 200
 * when nothing changed, or an exception result.
 */
package com.netease.environment.action;

import android.content.Context;

import com.netease.environment.config.LogConfig;
import com.netease.environment.config.SdkData;
import com.netease.environment.model.RegexGetter;
import com.netease.environment.utils.JsonUtils;
import com.netease.environment.utils.LogUtils;
import com.netease.environment.utils.UnicodeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReplaceAction {
    private final static String TAG = ReplaceAction.class.getSimpleName();

    /**
     * srcText supplies the output characters and formatText is only matched against, so position i
     * in one must correspond to position i in the other.
     */
    public static String ReplaceWordsFast(Context context, String srcText, String formatText) {
        final int REGEX_VOTE = 1;

        //判断是否需要做规范化
        if (SdkData.getNormalize()) {
            srcText = UnicodeUtils.normalize(srcText);
        }

        // The length check runs after optional normalization, so normalization that changes the
        // length of srcText also makes the call fail here.
        if (srcText.length() != formatText.length()) {
            LogUtils.info(TAG, "source length:" + srcText.length() + " format length:" + formatText.length());
            return JsonUtils.getResultJsonString(100, "param illegal", "-1", "R_1");
        }

        try {
            LogUtils.info(TAG, "replace words fast mode");

            // Thread.interrupted clears the interrupt flag, so a timeout is reported once and is
            // not rethrown to the caller.
            if (Thread.interrupted()) {
                return JsonUtils.getResultJsonString(100, "time out", "-1", "R_6");
            }

            Map<String, Pattern> PatternMap = RegexGetter.getReplacePatternMap(context);
            int textLegth = formatText.length();
            // Zero means keep the srcText character; REGEX_VOTE means it lies inside some match.
            // Overlapping matches simply set the same flag again.
            int[] matchFlag = new int[textLegth];
            List<String> hitRegexIds = new ArrayList<String>();
            Iterator replaceIter = PatternMap.entrySet().iterator();
            while (replaceIter.hasNext()) {
                Map.Entry<String, Pattern> replaceRegex = (Map.Entry<String, Pattern>) replaceIter.next();
                boolean hitOne = false;
                String replaceId = replaceRegex.getKey();
                Pattern replacePattern = replaceRegex.getValue();
                Matcher replaceMatcher = replacePattern.matcher(formatText);

                while (replaceMatcher.find()) {
                    //拿到匹配词的起始位置,标上记号
                    int beginIndex = replaceMatcher.start();
                    int endIndex = replaceMatcher.end();
                    String word = replaceMatcher.group();
                    LogUtils.info(TAG, "the regex " + replaceId + " matches " + word + " at " + beginIndex + " to " + endIndex);
                    // Empty matches (endIndex equal to beginIndex) flag nothing, but they still
                    // count as a hit for this regex.
                    if (beginIndex >= 0 && endIndex > beginIndex && textLegth >= endIndex) {
                        for (int i = beginIndex; i < endIndex; i++) {
                            matchFlag[i] = REGEX_VOTE;
                        }
                    }
                    hitOne = true;

                    if (Thread.interrupted()) {
                        return JsonUtils.getResultJsonString(100, "time out", "-1", "R_2");
                    }
                }

                if (hitOne) {
                    hitRegexIds.add(replaceId);
                }
            }

            StringBuilder resultBuilder = new StringBuilder();
            int lastChar = 0;
            // For formatText "abXYc" with a match on "XY", the flags are [0,0,1,1,0], so the
            // result is "ab", then one replacement, then "c". Two adjacent matches merge into one
            // replacement because lastChar stays REGEX_VOTE.
            for (int j = 0; j < textLegth; j++) {
                if (matchFlag[j] == 0) {
                    resultBuilder.append(srcText.charAt(j));
                } else if (matchFlag[j] == REGEX_VOTE && lastChar != REGEX_VOTE) {
                    resultBuilder.append(SdkData.getReplaceData());
                }
                lastChar = matchFlag[j];
            }

            String resultText = resultBuilder.toString();
            // If anything was flagged, the output differs from srcText unless the replacement
            // equals the masked text.
            if (!srcText.equals(resultText)) {
                return JsonUtils.getResultJsonString(206, resultText, hitRegexIds, "R_3");
            }
            return JsonUtils.getResultJsonString(200, "pass", "-1", "R_4");
        } catch (Exception e) {
            LogConfig.saveExceptionLog(e, "fast");
            LogUtils.error(TAG, "exception when run in replace words fast mode");
            LogUtils.info(TAG, e.toString());
            return JsonUtils.getExceptionJsonString(e, "R_5");
        }
    }
}
