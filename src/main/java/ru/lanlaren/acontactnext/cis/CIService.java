/*
 * Looks up caller information for a phone number and broadcasts the result to the package named in
 * the request intent. onHandleIntent first checks the CisDbHelper record for the number and may
 * answer from it at once. Otherwise it walks the configured web services, applies
 * disabled-service, daily, monthly and spacing limits kept in the "cis_limits" preferences, and
 * hands each valid response to parseResponseItems. Parsed values build up in the shared
 * WSResponceParserMethods instance 1, which is reset before each lookup and then copied into the
 * reply. For the service that isCfaService matches, the raw response is first reduced to a JSON
 * summary through Comment, buildAnnotation and buildText.
 */
package ru.lanlaren.acontactnext.cis;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import app.callerinfo.CallerInfo;
import app.callerid.db.CisDbHelper;
import app.callfilter.web.CommonUtils;
import app.callfilter.web.CommonUtils2;
import app.callfilter.web.PhoneNumberUtils2;
import app.callfilter.web.WebRequestHelper;
import app.cis.CisDescription;
import app.fenvivex.CommunityLabels;
import lookup.ResourceLookup;
import app.files.PhoneNumbers;
import app.model.NullSafeEditor;
import app.model.NullSafePreferences;
import text.phrase.NameCandidate;
import text.phrase.Sentence;
import text.phrase.TextStats;
import app.filter.NetworkUtils;
import app.filter.ProfanityFilter;
import app.filter.WebResponseHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.lanlaren.acontactnext.webservices.model.AggregateInfo;
import ru.lanlaren.acontactnext.webservices.model.AggregateReview;
import ru.lanlaren.acontactnext.webservices.model.Annotation;
import ru.lanlaren.acontactnext.webservices.model.WSInternetServicesList;
import ru.lanlaren.acontactnext.webservices.model.WSInternetServicesListItem;
import ru.lanlaren.acontactnext.webservices.model.WSObjectResponseParserListItem;
import ru.lanlaren.acontactnext.webservices.model.WSResponceParserMethods;
import ru.lanlaren.acontactnext.webservices.model.WSWebResponse;

public class CIService extends IntentService {
    /**
     * Database helper taken in onCreate. It fills reply intents from stored records, saves fresh
     * replies and deletes non-user records when a "reset" request arrives.
     */
    public CisDbHelper dispatcher;
    /**
     * Configured web services, loaded under the "cis" key in onCreate. Each lookup walks its items
     * in list order.
     */
    public WSInternetServicesList servicesList;
    /**
     * Exact-match text substitutions that buildText applies to a comment's title or text before
     * any filtering. The map is static, so every instance shares it. The two keys differ only in
     * their separator and map to the same phrase.
     */
    public static HashMap<String, String> replacements = new HashMap<>();
    /**
     * Counts intents queued through onStartCommand, while intentProcessed counts those reaching
     * onHandleIntent. Both are sent in every reply as "intent_count" and "intent_processed", so a
     * receiver can compare them. They are instance fields and restart at zero when the service is
     * created again.
     */
    public int intentCount = 0;
    public int intentProcessed = 0;

    static {
        replacements.put("Тишина-сбросили", "Прозвон номеров");
        replacements.put("Тишина/сбросили", "Прозвон номеров");
    }

    /**
     * Feeds one service response into the shared parser state. For the isCfaService hash the
     * response is first replaced by a JSON summary; if that fails, the replacement is "{}". Each
     * enabled parser item whose data item id the parser does not yet report as done then reads the
     * response. Data type 1 stores the whole text, type 2 extracts with a regex, and type 3
     * applies a JSON template. The caller's allowed-ids set is read here and can also be added to,
     * so it carries over from one service to the next in a lookup.
     */
    public final void parseResponseItems(String numberE164, WSInternetServicesListItem servicesListItem, String result,
            int urlHash, Set<Integer> ciResponceParserMethodsAllowedDataItemIds) {
        boolean isCfaService = isCfaService(urlHash);
        if (isCfaService) {
            // "{}" marks that no summary was built. Every exception below resets it to this value,
            // and it then replaces the raw response.
            String resultJson = "{}";
            try {
                JSONObject jsonObject = CommonUtils2.parseJsonObject(result);
                if (jsonObject != null) {
                    // A summary is attempted only when a positive comment count and a comments
                    // array are both present. Otherwise the parser items below run against "{}".
                    if (jsonObject.has("comments_count") &&
                            jsonObject.getInt("comments_count") > 0 &&
                            jsonObject.has("comments")) {
                        ArrayList<Comment> comments = new ArrayList<>();
                        JSONArray jArr = jsonObject.getJSONArray("comments");
                        for (int i = 0; i < jArr.length(); ++i) {
                            // Each element must itself be a four-element array. Anything else
                            // leaves the Comment invalid, and it is dropped.
                            Comment comment = new Comment(jArr.getJSONArray(i));
                            if (comment.valid)
                                comments.add(comment);
                        }
                        if (comments.size() > 0) {
                            // This extra network call happens only once at least one direct
                            // comment is valid. A failed fetch still returns an AggregateInfo
                            // object, so the null check below applies only to its review list.
                            AggregateInfo aggregateInfo = fetchAggregateInfo(numberE164);
                            if (aggregateInfo.getAggregateReviews() != null) {
                                for (int i = 0; i < aggregateInfo.getAggregateReviews().size(); i++) {
                                    // Aggregate reviews join the same list with fromAggregate set.
                                    // The counting loop skips their ratings because positive,
                                    // neutral and negative start from the aggregate's own totals.
                                    Comment comment = new Comment((AggregateReview) aggregateInfo.getAggregateReviews().get(i));
                                    if (comment.valid)
                                        comments.add(comment);
                                }
                            }
                            // The comparator's order decides the order in which comments reach
                            // buildText, and so the index each resulting Sentence receives.
                            Collections.sort(comments, new CisEntryDateComparator(this));
                            ArrayList<Comment> comments3m = new ArrayList<>();
                            ArrayList<Comment> comments6m = new ArrayList<>();
                            // The calendar is moved back three months twice. date3m is the current
                            // moment three months back, and date6m is six months back: a lookup on
                            // the 15th of month M gives the 15th of M-3 and of M-6.
                            Calendar cal = Calendar.getInstance();
                            cal.add(Calendar.MONTH, -3);
                            Date date3m = cal.getTime();
                            cal.add(Calendar.MONTH, -3);
                            Date date6m = cal.getTime();
                            int positive = aggregateInfo.getPositive2();
                            int neutral = aggregateInfo.getNeutral2();
                            int negative = aggregateInfo.getNegative2();
                            // One counter per entry of CommunityLabels.allCategoryIds, matched by
                            // index. Java already zero-fills new arrays, so the loop only restates
                            // that.
                            int[] categories = new int[CommunityLabels.allCategoryIds.length];
                            for (int i = 0; i < CommunityLabels.allCategoryIds.length; i++) {
                                categories[i] = 0;
                            }
                            for (int i = 0; i < comments.size(); i++) {
                                Comment comment = comments.get(i);
                                // Anything newer than date3m is also newer than date6m, so
                                // comments3m is always a subset of comments6m.
                                if (comment.date.after(date3m))
                                    comments3m.add(comment);
                                if (comment.date.after(date6m))
                                    comments6m.add(comment);
                                if (!comment.fromAggregate) {
                                    // Ratings use the Comment encoding: 0 is positive, 1 is
                                    // neutral and 2 is negative, as mapped from "5" and "1" stars
                                    // in the array constructor.
                                    switch (comment.rating) {
                                        case 0:
                                            positive++;
                                            break;
                                        case 1:
                                            neutral++;
                                            break;
                                        case 2:
                                            negative++;
                                            break;
                                    }
                                }
                                // A comment is counted under the first matching id. A categoryId
                                // missing from allCategoryIds adds to no counter.
                                for (int j = 0; j < CommunityLabels.allCategoryIds.length; j++) {
                                    if (comment.categoryId == CommunityLabels.allCategoryIds[j]) {
                                        categories[j]++;
                                        break;
                                    }
                                }
                            }
                            // Neutral unless one side strictly outweighs the other two together.
                            // With 5 positive, 2 neutral and 8 negative, 8 > 7 gives 2. With 3
                            // positive, 1 neutral and 2 negative, 3 is not above 3, so the result
                            // stays 1.
                            int rating = 1;
                            if (negative > (positive + neutral))
                                rating = 2;
                            else if (positive > (neutral + negative))
                                rating = 0;
                            // Category 14 is kept unless some counter is above zero. The strict
                            // comparison means the earlier index in allCategoryIds wins a tie.
                            int category = 14;
                            int catMax = 0;
                            for (int i = 0; i < CommunityLabels.allCategoryIds.length; i++) {
                                if (categories[i] > catMax) {
                                    category = CommunityLabels.allCategoryIds[i];
                                    catMax = categories[i];
                                }
                            }
                            // The annotation is tried from the most specific source to the
                            // broadest. First comes aggregate-only text from the last three
                            // months, then aggregate-only from six months, then all comments from
                            // three months, then all from six, and last the whole list. The final
                            // step always assigns a value, so annotation is never null when the
                            // JSON is built.
                            Annotation annotation = null;
                            if (comments3m.size() > 0) {
                                annotation = buildAnnotation(this, comments3m, true);
                                if (annotation.isEmpty() && comments6m.size() > 0)
                                    annotation = buildAnnotation(this, comments6m, true);
                            } else if (comments6m.size() > 0) {
                                annotation = buildAnnotation(this, comments6m, true);
                            }
                            if ((annotation == null || annotation.isEmpty()) && comments3m.size() > 0) {
                                annotation = buildAnnotation(this, comments3m, false);
                            }
                            if ((annotation == null || annotation.isEmpty()) && comments6m.size() > 0) {
                                annotation = buildAnnotation(this, comments6m, false);
                            }
                            if (annotation == null || annotation.isEmpty()) {
                                annotation = buildAnnotation(this, comments, false);
                            }
                            // This summary replaces the raw response, so the parser items below,
                            // type 3 templates included, read these keys instead of the service's
                            // own format.
                            JSONObject json = new JSONObject();
                            json.put("title", annotation.getTitle());
                            json.put("positive_counter", positive);
                            json.put("neutral_counter", neutral);
                            json.put("negative_counter", negative);
                            json.put("rating", rating);
                            json.put("category", CommunityLabels.getCategoryLabel(this, category));
                            json.put("comment", annotation.getComment());
                            resultJson = json.toString();
                        }
                    }
                }
            } catch (Exception ex) {
                resultJson = "{}";
            }
            if (!"{}".equals(resultJson)) {
                // Runs only when a summary was produced and the set holds ids. Those ids were
                // recorded earlier in this lookup when a special-service template stored a value.
                // The set is handed to the shared parser before the items below run.
                if (ciResponceParserMethodsAllowedDataItemIds.size() > 0) {
                    WSResponceParserMethods.getInstance(1).reinitProcessResponceDataItems(
                            ciResponceParserMethodsAllowedDataItemIds);
                }
            }
            result = resultJson;
        }
        // Items whose data item id the shared parser already reports as done are skipped. A value
        // stored for a service earlier in the list can therefore keep later services from filling
        // the same item.
        ArrayList<WSObjectResponseParserListItem> plistItems = servicesListItem.getResponseParserList().getResponseParserListItems();
        for (int i = 0; i < plistItems.size(); i++) {
            WSObjectResponseParserListItem plistItem = plistItems.get(i);
            if (plistItem.isEnableParser() && !WSResponceParserMethods.getInstance(
                    1).isProcessDoneResponseDataItemId(plistItem.getDataItemId())) {
                int dataItemId = plistItem.getDataItemId();
                int dataType = plistItem.getDataType();
                int processingMethodId = plistItem.getProcessingMethodId();
                String regex = plistItem.getRegex();
                String groupsList = plistItem.getEmptyRegex();
                String defaultValue = plistItem.getDefaultValue();
                // Configuration strings hold line breaks as a backslash followed by n. The regex
                // "\\\\n" matches exactly that pair and turns it into a real newline, so "A\nB"
                // stored as five characters becomes "A", a line break and "B".
                String connector = plistItem.getConnector().replaceAll("\\\\n", "\n");
                String answerPrefix = plistItem.getAnswerPrefix().replaceAll("\\\\n", "\n");
                String answerPartsSeparator = plistItem.getAnswerPartsSeparator().replaceAll("\\\\n", "\n");
                String answerPostfix = plistItem.getAnswerPostfix().replaceAll("\\\\n", "\n");
                boolean endParsingIfFound = plistItem.isEndParsingIfFound();
                if (dataType == 1) {
                    // Type 1 stores the whole response wrapped in prefix and postfix. The length
                    // checks give the same result as plain concatenation, because an empty prefix
                    // or postfix adds nothing.
                    WSResponceParserMethods.getInstance(1).setResponseDataItemValue(
                            dataItemId, connector, (answerPrefix.length() > 0 ? answerPrefix : "") + result + (answerPostfix.length() > 0 ? answerPostfix : ""),
                            plistItem.getName(), endParsingIfFound);
                } else if (dataType == 2) {
                    // Type 2 needs a regex. WebRequestHelper.parseResponse writes the extracted
                    // parts into the builder, which is then stored. Any exception is logged and
                    // only this item is skipped.
                    if (regex.length() > 0) {
                        try {
                            StringBuilder answerItemValue = new StringBuilder();
                            WebRequestHelper.parseResponse(this, WSResponceParserMethods.getInstance(1), answerItemValue,
                                    processingMethodId, regex, result, answerPartsSeparator, defaultValue, groupsList, answerPrefix, answerPostfix);
                            WSResponceParserMethods.getInstance(1).setResponseDataItemValue(
                                    dataItemId, connector, answerItemValue.toString(), plistItem.getName(), endParsingIfFound);
                        } catch (Exception e) {
                            Log.e("CIS_CIService", e.toString());
                        }
                    }
                } else if (dataType == 3) {
                    if (regex.length() > 0) {
                        // Type 3 parses both the response and the template as JSON objects. A
                        // top-level array is wrapped first, so "[1,2]" becomes {"array":[1,2]}.
                        // Response and template are wrapped the same way so their paths still line
                        // up.
                        JSONObject jsonObject1 = CommonUtils2.parseJsonObject(
                                result.charAt(0) == '[' ? "{\"array\":" + result + "}" : result);
                        if (regex.charAt(0) == '[')
                            regex = "{\"array\":" + regex + "}";
                        JSONObject jsonObject2 = CommonUtils2.parseJsonObject(regex);
                        if (jsonObject1 != null && jsonObject2 != null) {
                            try {
                                StringBuilder stringBuilder = new StringBuilder();
                                WebRequestHelper.applyObjectTemplate(jsonObject1, jsonObject2, stringBuilder);
                                boolean rDateParsed = WSResponceParserMethods.getInstance(1).setResponseDataItemValue(
                                        dataItemId, connector, stringBuilder.toString(), plistItem.getName(), endParsingIfFound);
                                // A stored value from the special service adds its data item id to
                                // the lookup-wide set that the summary step later hands to the
                                // parser.
                                if (rDateParsed && isSpecialService(urlHash)) {
                                    ciResponceParserMethodsAllowedDataItemIds.add(dataItemId);
                                }
                            } catch (Exception e) {
                                Log.e("CIS_CIService", e.toString());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * One review, built either from a four-element JSON array or from an AggregateReview. valid
     * marks a usable entry. When valid, date is always set, though it falls back to the current
     * time if parsing fails. title is set only for aggregate reviews.
     */
    public class Comment {
        public int categoryId;
        public int rating;
        public String title;
        public String comment;
        public Date date;
        public boolean valid;
        public boolean fromAggregate;
        /**
         * The array layout is [0] comment text, [1] star rating, [2] category code, [3] timestamp.
         * Any JSONException leaves valid false, so the caller drops the entry.
         */
        public Comment(JSONArray jr) {
            valid = false;
            if (jr.length() == 4) {
                try {
                    fromAggregate = false;
                    title = null;
                    String commentStr = jr.getString(0);
                    if (!TextUtils.isEmpty(commentStr)) {
                        // The text goes through ResourceLookup.resolve before trimming. A value
                        // that resolves to blank leaves comment null, so buildText later skips it.
                        commentStr = ResourceLookup.resolve(commentStr).trim();
                        if (!TextUtils.isEmpty(commentStr))
                            comment = commentStr;
                        else
                            comment = null;
                    } else {
                        comment = null;
                    }
                    String ratingStr = jr.getString(1);
                    if (!TextUtils.isEmpty(ratingStr)) {
                        ratingStr = ratingStr.trim();
                        // Stars become the internal rating: "1" gives 2 (negative), "5" gives 0
                        // (positive), and anything else gives 1 (neutral). For example, "3" and a
                        // blank value both give 1.
                        switch (ratingStr) {
                            case "1":
                                rating = 2;
                                break;
                            case "5":
                                rating = 0;
                                break;
                            default:
                                rating = 1;
                                break;
                        }
                    } else {
                        rating = 1;
                    }
                    String categoryStr = jr.getString(2);
                    categoryId = parseCategory(categoryStr);
                    String dateStr = jr.getString(3);
                    date = parseDate(dateStr);
                    valid = true;
                } catch (Exception e) {
                    valid = false;
                }
            }
        }
        /**
         * Values are copied as the aggregate provides them, with no mapping. This is the only
         * constructor that sets title, so teaser mode in buildText finds text only in aggregate
         * reviews.
         */
        public Comment(AggregateReview aggregateReview) {
            valid = false;
            if (aggregateReview != null) {
                valid = true;
                fromAggregate = true;
                rating = aggregateReview.getRating();
                categoryId = aggregateReview.getCategoryId();
                title = aggregateReview.getTitle();
                comment = aggregateReview.getComment();
                date = parseDate(aggregateReview.getTs());
            }
        }
        /**
         * Maps a resolved category code to an internal category id. "6" and "7" share 16, "100"
         * gives 3, and blank or unknown codes give 14, the same default parseResponseItems uses.
         */
        public final int parseCategory(String categoryStr) {
            if (TextUtils.isEmpty(categoryStr))
                return 14;
            categoryStr = ResourceLookup.resolve(categoryStr).trim();
            if (TextUtils.isEmpty(categoryStr))
                return 14;
            switch (categoryStr) {
                case "2":
                    return 1;
                case "5":
                    return 2;
                case "4":
                    return 13;
                case "100":
                    return 3;
                case "6":
                case "7":
                    return 16;
                case "1":
                    return 10;
                case "3":
                    return 15;
            }
            return 14;
        }
        /**
         * Parses "yyyy-MM-dd HH:mm:ss" as UTC. A blank or unparseable value gives the current
         * time, so such a comment counts as brand new and falls inside both the three- and
         * six-month windows.
         */
        public final Date parseDate(String dateStr) {
            if (TextUtils.isEmpty(dateStr))
                return new Date();
            dateStr = dateStr.trim();
            if (TextUtils.isEmpty(dateStr))
                return new Date();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = null;
            try {
                date = df.parse(dateStr);
            } catch (ParseException e) {
                date = new Date();
            }
            return date;
        }
    }

    /**
     * Turns the filtered comments into scored Sentence objects and renders them according to mode.
     * Modes 4, 7 and 8 return the top 10, 5 or 3 sentences, each wrapped in prefix and startToken.
     * Modes 5 and 6 return a name candidate, with mode 5 adding a second one in parentheses. Mode
     * 3 returns the single best candidate's display name. Any other mode returns an empty string.
     * The static TextStats tables are replaced here, so the statistics cover only this call's
     * sentences.
     */
    public static String buildText(Context context, List<Comment> comments, boolean useOnlyAgregate, boolean buildTeaser, int mode, String prefix, String startToken, String titleStr) {
        ArrayList<Sentence> sentences = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        TextStats.loadStopWords(context);
        TextStats.wordFrequencies = new HashMap<>();
        TextStats.docFrequencies = new HashMap<>();
        TextStats.sentenceCount = 0;
        int sentenceIndex = 0;
        for (int i = 0; i < comments.size(); i++) {
            Comment comment = comments.get(i);
            // With useOnlyAgregate set, only reviews built from AggregateReview are used.
            if (useOnlyAgregate && !comment.fromAggregate)
                continue;
            // Teaser mode reads titles and otherwise comment text. A replacement applies only when
            // the whole text equals a key.
            String sentence = buildTeaser ? comment.title : comment.comment;
            if (!TextUtils.isEmpty(sentence) && replacements.containsKey(sentence)) {
                sentence = replacements.get(sentence);
            }
            if (TextUtils.isEmpty(sentence))
                continue;
            String sentenceLower = sentence.toLowerCase();
            // Any text containing this word in lowercase form is dropped before scoring.
            if (sentenceLower.contains("модератор"))
                continue;
            // Texts longer than 20 characters are kept only if at least one character is in the
            // Cyrillic block. Shorter texts pass whatever their script.
            if (sentence.length() > 20) {
                if (!sentence.chars().mapToObj(Character.UnicodeBlock::of)
                        .anyMatch(block -> block == Character.UnicodeBlock.CYRILLIC))
                    continue;
            }
            // Пропускаем отзывы, где «нарушени…» стоит почти вплотную к «правил…»
            boolean rulesViolation = false;
            // Trace for the lowercase text "нарушение правил": violationPos is 0, afterViolation
            // is 8 and rulesPos is 10. The one space between them is reset to 0, and 10-0-8-0 = 2
            // ≤ 3, so the review is dropped. With one more word in between, rulesPos is 15 and
            // there are 2 spaces, giving 5, so it is kept.
            int searchFrom = 0;
            while (true) {
                int violationPos = sentenceLower.indexOf("нарушени", searchFrom);
                if (violationPos < 0)
                    break;
                int afterViolation = violationPos + 8;
                // A match ending the text cannot be followed by the second word, so the scan
                // stops.
                if (afterViolation >= sentenceLower.length())
                    break;
                int rulesPos = sentenceLower.indexOf("правил", afterViolation);
                if (rulesPos < 0)
                    break;
                int spaces = 0;
                for (int j = afterViolation; j < rulesPos; j++) {
                    if (sentenceLower.charAt(j) == ' ')
                        spaces++;
                }
                // One separating space is ignored, so a single space between the two words costs
                // nothing. Two or more spaces are all subtracted from the gap.
                if (spaces == 1)
                    spaces = 0;
                if (rulesPos - violationPos - 8 - spaces <= 3) {
                    rulesViolation = true;
                    break;
                }
                // Restarting after the current match means the scan always moves forward and ends.
                searchFrom = afterViolation;
            }
            if (rulesViolation)
                continue;
            // Here the two-character sequence backslash-n is replaced literally, with no regex,
            // and becomes a real line break before the text is split into a Sentence.
            sentence = sentence.replace("\\n", "\n");
            Sentence sentence1 = new Sentence(sentence, sentenceIndex, 0);
            // Only non-empty sentences are kept and get an index, so indices stay consecutive over
            // the kept ones.
            if (!sentence1.empty) {
                sentences.add(sentence1);
                sentenceIndex++;
            }
        }
        if (sentences.size() > 0) {
            for (Sentence sentence : sentences) {
                // Scores are computed only after every sentence is added, because the TextStats
                // frequencies they use are filled while the Sentence objects are built.
                sentence.computeScore();
            }
            if ((mode == 4) ||
                    (mode == 7) ||
                    (mode == 8)) {
                // The mode fixes how many sentences are returned: 4 gives 10, 7 gives 5 and 8
                // gives 3.
                int textCount = (mode == 4) ? 10 :
                        ((mode == 7) ? 5 : 3);
                List<Sentence> topSentences = Sentence.selectTop(sentences, textCount);
                for (Sentence sentence : topSentences) {
                    if (prefix.length() > 0)
                        builder.append(prefix);
                    builder.append(sentence.text);
                    if (startToken.length() > 0)
                        builder.append(startToken);
                }
            } else if ((mode == 5) ||
                    (mode == 6)) {
                List<NameCandidate> candidates = Sentence.flattenSegments(sentences);
                NameCandidate[] nbests = NameCandidate.selectCandidates(candidates);
                // Exactly three candidate slots are required; any slot may be null. If a title is
                // given and slot 2 differs from it, ignoring case and trailing punctuation, slot 2
                // is chosen. Otherwise slot 0 comes first, then slot 2. For example, title "Bank",
                // slot 0 "Delivery", slot 1 "Courier" and slot 2 "Survey" give "Survey (Delivery)"
                // in mode 5. If slot 2 were "bank", the result would be "Delivery (Courier)".
                if ((nbests != null) && (nbests.length == 3)) {
                    boolean filtered = ((titleStr != null) && (nbests[2] != null) && (!titleStr.equalsIgnoreCase(nbests[2].stripTrailingPunctuation())));
                    if (filtered) {
                        if (nbests[2] != null) {
                            if (prefix.length() > 0)
                                builder.append(prefix);
                            builder.append(nbests[2].stripTrailingPunctuation());
                            if ((mode == 5) && (nbests[0] != null)) {
                                builder.append(" (");
                                builder.append(nbests[0].stripTrailingPunctuation());
                                builder.append(")");
                            }
                            if (startToken.length() > 0)
                                builder.append(startToken);
                        } else if (nbests[0] != null) {
                            if (prefix.length() > 0)
                                builder.append(prefix);
                            builder.append(nbests[0].stripTrailingPunctuation());
                            if ((mode == 5) && (nbests[1] != null)) {
                                builder.append(" (");
                                builder.append(nbests[1].stripTrailingPunctuation());
                                builder.append(")");
                            }
                            if (startToken.length() > 0)
                                builder.append(startToken);
                        }
                    } else {
                        if (nbests[0] != null) {
                            if (prefix.length() > 0)
                                builder.append(prefix);
                            builder.append(nbests[0].stripTrailingPunctuation());
                            if ((mode == 5) && (nbests[1] != null)) {
                                builder.append(" (");
                                builder.append(nbests[1].stripTrailingPunctuation());
                                builder.append(")");
                            }
                            if (startToken.length() > 0)
                                builder.append(startToken);
                        } else if (nbests[2] != null) {
                            if (prefix.length() > 0)
                                builder.append(prefix);
                            builder.append(nbests[2].stripTrailingPunctuation());
                            if ((mode == 5) && (nbests[1] != null)) {
                                builder.append(" (");
                                builder.append(nbests[1].stripTrailingPunctuation());
                                builder.append(")");
                            }
                            if (startToken.length() > 0)
                                builder.append(startToken);
                        }
                    }
                }
            } else if (mode == 3) {
                // Mode 3 returns one display name with no prefix or startToken. If no candidate is
                // found, the result is an empty string.
                List<NameCandidate> candidates = Sentence.flattenSegments(sentences);
                NameCandidate nbest = NameCandidate.bestOf(candidates);
                if (nbest != null) {
                    builder.append(nbest.displayName());
                }
            }
        }
        return builder.toString();
    }

    /**
     * Builds a title and comment pair from comments. The title comes from mode 3 over titles, with
     * comment texts as the fallback. The comment comes from mode 5, with the title passed in so
     * the same name is not repeated. Both are censored when the profanity filter flags them. An
     * empty list gives an annotation with two empty strings.
     */
    public static Annotation buildAnnotation(Context context, List<Comment> comments, boolean useOnlyAgregate) {
        Annotation annotation = null;
        if (comments.size() > 0) {
            String title = CIService.buildText(context, comments, useOnlyAgregate, true,
                    3, "", "", null);
            // Comments built from JSON arrays have no title, so a list without aggregate reviews
            // always reaches this fallback.
            if (TextUtils.isEmpty(title))
                title = CIService.buildText(context, comments, useOnlyAgregate, false,
                        3, "", "", null);
            String comment = CIService.buildText(context, comments, useOnlyAgregate, false,
                    5, "", "", title);
            if (ProfanityFilter.containsProfanity(title))
                title = ProfanityFilter.censor(title);
            if (ProfanityFilter.containsProfanity(comment))
                comment = ProfanityFilter.censor(comment);
            // This check runs after censoring, so two texts that end up the same once censored
            // also leave only the title.
            if ((title != null) && (comment != null) && (title.length() > 0) && (comment.length() > 0) &&
                    (title.equals(comment))) {
                comment = "";
            }
            annotation = new Annotation(title, comment);
        } else {
            annotation = new Annotation("", "");
        }
        return annotation;
    }

    public CIService() {
        // The name is passed to the IntentService superclass, which handles each queued intent on
        // one worker thread, one at a time.
        super("CIService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both fields are needed by onHandleIntent and are set here, before any intent is
        // delivered.
        servicesList = new WSInternetServicesList(this, "cis");
        dispatcher = CisDbHelper.getInstance(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread as each start request arrives, before the intent is queued
        // for onHandleIntent.
        intentCount++;
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // A null intent is tolerated: number and requester stay null, and since the package check
        // below also needs the intent, no reply is sent.
        String requester = intent != null? intent.getStringExtra("requester") : null;
        intentProcessed++;
        String number = intent != null? intent.getStringExtra("number") : null;
        boolean isNumberPresent = !TextUtils.isEmpty(number);
        String numberE164;
        // Only a non-empty number is normalised; otherwise numberE164 keeps the raw null or empty
        // value. Country ISO and region are derived from numberE164 either way and are used later
        // to filter services.
        if (isNumberPresent)
            numberE164 = PhoneNumbers.normalizeNumber(this, number);
        else numberE164 = number;
        String iso2 = PhoneNumbers.getCountryIso(this, numberE164);
        String region = PhoneNumbers.getRegionCode(this, numberE164);
        // The length is 0 for a missing number, which makes every later length check on services
        // fail.
        int numberE164Length = isNumberPresent? numberE164.length() : 0;
        if (intent != null) {
            String packageName = intent.getStringExtra("package");
            // Replies are addressed to this package, so without it the request is ignored and no
            // broadcast is sent.
            if (!TextUtils.isEmpty(packageName)) {
                long startTime = System.currentTimeMillis();
                Intent ciResponseIntent;
                String callId = intent.getStringExtra("callid");
                String tag = intent.getStringExtra("tag");
                boolean inetAvailable = intent.getBooleanExtra("inetavailable", false);
                boolean hasYacbData = intent.getBooleanExtra("hasyacbdata", false);
                // Caller info is read only when the hasyacbdata flag is set. It is added to the
                // reply as display extras.
                CallerInfo callerInfo = hasYacbData ? intent.getParcelableExtra("yacbdata") : null;
                // The literal number "reset" clears non-user records and replies at once with
                // fixed extras and no lookup. request_duration is measured right after startTime,
                // so it is close to zero.
                if ("reset".equals(number)) {
                    dispatcher.deleteNonUserRecords();
                    ciResponseIntent = new Intent("ru.lanlaren.cisservice");
                    ciResponseIntent.setPackage(packageName);
                    ciResponseIntent.putExtra("number", "reset");
                    ciResponseIntent.putExtra("numbere164", "reset");
                    ciResponseIntent.putExtra("callid", callId);
                    ciResponseIntent.putExtra("tag", tag);
                    ciResponseIntent.putExtra("inetavailable", inetAvailable);
                    ciResponseIntent.putExtra("requester", requester);
                    ciResponseIntent.putExtra("protocol_version", "2");
                    long requestDuration = System.currentTimeMillis() - startTime;
                    ciResponseIntent.putExtra("request_time", startTime);
                    ciResponseIntent.putExtra("request_duration", requestDuration);
                    ciResponseIntent.putExtra("data_valid", true);
                    ciResponseIntent.putExtra("response_cashed", false);
                    ciResponseIntent.putExtra("intent_count", intentCount);
                    ciResponseIntent.putExtra("intent_processed", intentProcessed);
                    try {
                        sendBroadcast(ciResponseIntent);
                    } catch (Exception e) {
                        Log.e("CIS_CIService", e.toString());
                    }
                    return;
                }
                // forcerequest overrides "only", so a forced request may always reach the network.
                boolean needRecievingResults = intent.getBooleanExtra("forcerequest", false);
                boolean takeFromCacheOrRequestOnly = intent.getBooleanExtra("only", false);
                if (needRecievingResults)
                    takeFromCacheOrRequestOnly = false;
                if (isNumberPresent) {
                    ciResponseIntent = new Intent("ru.lanlaren.cisservice");
                    ciResponseIntent.setPackage(packageName);
                    // A stored record, if any, is loaded into the reply intent. A protocol "2"
                    // record holding a user review is sent at once, even when forcerequest is set,
                    // with inetavailable forced true and response_cashed false.
                    if (dispatcher.fillIntentFromRecord(numberE164, ciResponseIntent)) {
                        if ("2".equals(ciResponseIntent.getStringExtra("protocol_version"))) {
                            if (CisDescription.isUserReviewIntent(ciResponseIntent)) {
                                ciResponseIntent.putExtra("number", number);
                                ciResponseIntent.putExtra("numbere164", numberE164);
                                ciResponseIntent.putExtra("callid", callId);
                                ciResponseIntent.putExtra("tag", tag);
                                ciResponseIntent.putExtra("inetavailable", true);
                                ciResponseIntent.putExtra("requester", requester);
                                long requestDuration = System.currentTimeMillis() - startTime;
                                ciResponseIntent.putExtra("request_duration", requestDuration);
                                ciResponseIntent.putExtra("data_valid", true);
                                ciResponseIntent.putExtra("response_cashed", false);
                                ciResponseIntent.putExtra("captcharequest", false);
                                ciResponseIntent.putExtra("intent_count", intentCount);
                                ciResponseIntent.putExtra("intent_processed", intentProcessed);
                                try {
                                    sendBroadcast(ciResponseIntent);
                                } catch (Exception e) {
                                    Log.e("CIS_CIService", e.toString());
                                }
                                return;
                            }
                        }
                    } else {
                        // A null reply intent here means no stored record, which later decides
                        // both whether a cached reply is possible and which flags the final reply
                        // gets.
                        ciResponseIntent = null;
                    }
                } else {
                    ciResponseIntent = null;
                }

                // This preferences file holds the disabled-service list and its date, per-service
                // daily and monthly counters, and the last request times used for spacing.
                NullSafePreferences nullSafePreferences = NullSafePreferences.open(this, "cis_limits", MODE_PRIVATE);
                NullSafeEditor nullSafeEditor = nullSafePreferences.edit();

                HashSet<Integer> disabledServices = new HashSet<>();
                // The disabled set is built only when the internet is available. It starts from
                // the stored string set, each entry parsed back to a URL hash, and is refreshed
                // from the server at most once per local calendar day in yyyyMMdd form.
                if (inetAvailable) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
                    String currentDate = dateFormat.format(new Date());
                    String saveCurrentDate = nullSafePreferences.getString("disabled_services_last_date", "");
                    Set<String> defaultSet = new HashSet<>();
                    SharedPreferences preferences = nullSafePreferences.prefs;
                    // When the underlying SharedPreferences is null, the empty default set is used
                    // and nothing is disabled.
                    Set<String> setData = preferences != null ? preferences.getStringSet("disabled_services_set", defaultSet) : defaultSet;
                    for (String d: setData) {
                        disabledServices.add(Integer.parseInt(d));
                    }
                    if (!saveCurrentDate.equals(currentDate)) {
                        // Блокированные сервисы с сервера - обновляется один раз в день
                        ArrayList<Integer> disServicesList = null;
                        // The address can be overridden through a system property. The two numbers
                        // are the timeouts in milliseconds passed to httpGet.
                        WSWebResponse webResponse = NetworkUtils.httpGet(System.getProperty("callerid.disabled.url", "https://callerid.example/reviews/v2/process/disabled"),
                                1000, 5000);
                        if (webResponse.isValidResultText()) {
                            disServicesList = new ArrayList<>();
                            JSONArray jsonArray = CommonUtils2.parseJsonArray(webResponse.getResult());
                            if (jsonArray != null) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    try {
                                        disServicesList.add(jsonArray.getInt(i));
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                        }
                        // A failed download leaves disServicesList null, so the stored set and
                        // date stay as they are and the next lookup tries again. A valid response
                        // that does not parse as an array gives an empty list, which still
                        // replaces the stored set and marks today as done.
                        if (disServicesList != null) {
                            HashSet<Integer> hashSet = new HashSet<>();
                            hashSet.addAll(disServicesList);
                            disabledServices = hashSet;
                            HashSet<String> setForStore = new HashSet<>();
                            for (Integer value: hashSet) {
                                setForStore.add(value.toString());
                            }
                            nullSafeEditor.putString("disabled_services_last_date", currentDate);
                            SharedPreferences.Editor editor = nullSafeEditor.editor;
                            if (editor != null) {
                                editor.putStringSet("disabled_services_set", setForStore);
                            }
                            nullSafeEditor.commit();
                        }
                    }
                }

                // A stored record is sent as the reply when the request is not forced and the
                // record is protocol "2". If the record asks for a rerequest and the internet is
                // available, the shared parser state is first reset and the same service filters
                // as the main loop are walked.
                if ((ciResponseIntent != null) && !needRecievingResults) {
                    if ("2".equals(ciResponseIntent.getStringExtra("protocol_version"))) {
                        if (ciResponseIntent.getBooleanExtra("needrerequest", false) && inetAvailable && (numberE164 != null)) {
                            if (numberE164Length != 0 && inetAvailable) {
                                WSResponceParserMethods.getInstance(1).initProcessResponceDataItems();
                                ArrayList<WSInternetServicesListItem> servicesListItems = servicesList.getServicesListItems();
                                if ((servicesListItems != null) && (servicesListItems.size() > 0)) {
                                    for (int i = 0; i < servicesListItems.size(); ++i) {
                                        WSInternetServicesListItem servicesListItem = servicesListItems.get(i);
                                        if ((servicesListItem != null) && servicesListItem.Checked) {
                                            if (PhoneNumbers.isValidNumber(this, numberE164)) {
                                                if ((numberE164Length >= servicesListItem.getMinNumberLength()) &&
                                                        ((servicesListItem.getMaxNumberLength() <= 0) ||
                                                                (numberE164Length <= servicesListItem.getMaxNumberLength()))) {
                                                    if (!PhoneNumbers.startsWithPrefix(servicesListItem.getNumberPrefix(), numberE164)) {
                                                        if (!PhoneNumbers.matchesCountry(servicesListItem.getCountryCode(), iso2) &&
                                                                !PhoneNumbers.matchesRegion(servicesListItem.getRegionNames(), region)) {
                                                            if (!TextUtils.isEmpty(servicesListItem.getUrl())) {
                                                                int hashCode = PhoneNumberUtils2.computeHash(servicesListItem.getUrl());
                                                                if (hashCode != -1531422240 &&
                                                                        !disabledServices.contains(hashCode) &&
                                                                        (!isCfaService(hashCode) || ("RU".equals(iso2) &&
                                                                                (numberE164.startsWith("+7") && (numberE164.length() == 12))))) {
                                                                    if ((servicesListItem.getResponseParserList() != null) && (servicesListItem.getResponseParserList().getResponseParserListItems() != null) &&
                                                                            (servicesListItem.getResponseParserList().getResponseParserListItems().size() != 0)) {
                                                                        WSResponceParserMethods parserMethods = WSResponceParserMethods.getInstance(1);
                                                                        boolean canPerform = parserMethods.hasAllowedResponseDataItems(servicesListItem.getResponseParserList().getResponseParserListItems());
                                                                        if (canPerform) {
                                                                            StringBuilder sb = new StringBuilder(PhoneNumbers.buildUrl(servicesListItem.getUrl(), numberE164));
                                                                            Patterns.WEB_URL.matcher(sb.toString()).matches();
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // The cached reply keeps its stored values. Only request details are
                        // overlaid, and response_cashed marks it as coming from the database.
                        if (hasYacbData)
                            CisDescription.putDisplayExtras(ciResponseIntent, callerInfo);
                        ciResponseIntent.putExtra("number", number);
                        ciResponseIntent.putExtra("numbere164", numberE164);
                        ciResponseIntent.putExtra("callid", callId);
                        ciResponseIntent.putExtra("tag", tag);
                        ciResponseIntent.putExtra("inetavailable", inetAvailable);
                        ciResponseIntent.putExtra("requester", requester);
                        long requestDuration = System.currentTimeMillis() - startTime;
                        ciResponseIntent.putExtra("request_duration", requestDuration);
                        ciResponseIntent.putExtra("data_valid", true);
                        ciResponseIntent.putExtra("response_cashed", true);
                        ciResponseIntent.putExtra("captcharequest", false);
                        ciResponseIntent.putExtra("intent_count", intentCount);
                        ciResponseIntent.putExtra("intent_processed", intentProcessed);
                        try {
                            sendBroadcast(ciResponseIntent);
                        } catch (Exception e) {
                            Log.e("CIS_CIService", e.toString());
                        }
                        return;
                    }
                }
                // The shared parser state is reset before the main loop so values from the
                // previous lookup cannot leak into this reply. The allowed-ids set starts empty
                // for the same reason.
                WSResponceParserMethods.getInstance(1).initProcessResponceDataItems();
                Set<Integer> ciResponceParserMethodsAllowedDataItemIds = new HashSet<>();
                // Set once any service returns valid text and its response is parsed, even if no
                // parser item found a value. It controls the reply's freshness flags and whether
                // the reply is saved.
                boolean hasBroadcasted = false;
                boolean isFirstRequestForService = true;
                boolean isFirstRequestForCfaService = true;
                ArrayList<WSInternetServicesListItem> servicesListItems = servicesList.getServicesListItems();
                // Services are queried only when the request is not limited to cache, the internet
                // is available and a number was given. Otherwise the reply is built from the
                // stored record or left empty.
                if (!takeFromCacheOrRequestOnly && inetAvailable && isNumberPresent && (servicesListItems != null) && (servicesListItems.size() > 0)) {
                    for (int i = 0; i < servicesListItems.size(); ++i) {
                        WSInternetServicesListItem servicesListItem = servicesListItems.get(i);
                        if ((servicesListItem != null) && servicesListItem.Checked) {
                            // A service is used only when it is checked, the number is valid and
                            // its length is within [min, max]. A max of 0 or less means no upper
                            // bound, so min 10 with max 0 accepts the 12-character "+79991234567".
                            // The startsWithPrefix, matchesCountry and matchesRegion checks must
                            // also all return false.
                            if (PhoneNumbers.isValidNumber(this, numberE164)) {
                                if ((numberE164Length >= servicesListItem.getMinNumberLength()) &&
                                        ((servicesListItem.getMaxNumberLength() <= 0) ||
                                                (numberE164Length <= servicesListItem.getMaxNumberLength()))) {
                                    if (!PhoneNumbers.startsWithPrefix(servicesListItem.getNumberPrefix(), numberE164)) {
                                        if (!PhoneNumbers.matchesCountry(servicesListItem.getCountryCode(), iso2) &&
                                                !PhoneNumbers.matchesRegion(servicesListItem.getRegionNames(), region)) {
                                            if (!TextUtils.isEmpty(servicesListItem.getUrl())) {
                                                int hashCode = PhoneNumberUtils2.computeHash(servicesListItem.getUrl());
                                                // One fixed hash is always skipped, and so is any
                                                // hash in the disabled set. The isCfaService service
                                                // is used only for ISO "RU" numbers that start with
                                                // "+7" and are 12 characters long, which is "+7"
                                                // followed by 10 digits.
                                                if (hashCode != -1531422240 &&
                                                        !disabledServices.contains(hashCode) &&
                                                        (!isCfaService(hashCode) || ("RU".equals(iso2) &&
                                                                (numberE164.startsWith("+7") && (numberE164.length() == 12))))) {
                                                    if ((servicesListItem.getResponseParserList() != null) && (servicesListItem.getResponseParserList().getResponseParserListItems() != null) &&
                                                            (servicesListItem.getResponseParserList().getResponseParserListItems().size() != 0)) {
                                                        WSResponceParserMethods parserMethods = WSResponceParserMethods.getInstance(1);
                                                        // The isCfaService service skips the allowed-items
                                                        // check, because its response is turned into a
                                                        // summary before any parser item runs.
                                                        boolean canPerform = isCfaService(hashCode) || parserMethods.hasAllowedResponseDataItems(servicesListItem.getResponseParserList().getResponseParserListItems());
                                                        if (canPerform) {
                                                            StringBuilder sb = new StringBuilder(PhoneNumbers.buildUrl(servicesListItem.getUrl(), numberE164));
                                                            // The special service gets "?lang=en" whenever the
                                                            // device locale's language is not "ru".
                                                            if (isSpecialService(hashCode) && (getResources().getConfiguration().locale != null) &&
                                                                    !"ru".equals(getResources().getConfiguration().locale.getLanguage())) {
                                                                sb.append("?lang=en");
                                                            }
                                                            if (Patterns.WEB_URL.matcher(sb.toString()).matches()) {
                                                                // Request method 2 is used only when the service
                                                                // configuration has a number placeholder. Other
                                                                // methods go ahead once the URL matches WEB_URL.
                                                                if ((servicesListItem.getRequestMethod() != 2) || WebRequestHelper.hasNumberPlaceholder(servicesListItem)) {
                                                                    // Daily limit: counters are keyed by the service's
                                                                    // URL key and local date. The same day increments
                                                                    // the count up to the limit, and a new day resets it
                                                                    // to 1. With a limit of 3, the fourth lookup that
                                                                    // day sees 3, which is not below 3, and skips this
                                                                    // service. The count rises before the request is
                                                                    // sent, so failed requests count too.
                                                                    if (!isCfaService(hashCode) && !isSpecialService(hashCode) && (servicesListItem.getDayLimit() > 0)) {
                                                                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
                                                                        String currentDate = dateFormat.format(new Date());
                                                                        String key1 = "last_date_value_" + servicesListItem.getUrlForPrefKey();
                                                                        String key2 = "last_date_count_" + servicesListItem.getUrlForPrefKey();
                                                                        String saveCurrentDate = nullSafePreferences.getString(key1, "");
                                                                        long uses = nullSafePreferences.getLong(key2, 0L);
                                                                        if (saveCurrentDate.equals(currentDate)) {
                                                                            if (uses < servicesListItem.getDayLimit()) {
                                                                                uses++;
                                                                                nullSafeEditor.putLong(key2, uses);
                                                                            } else { // Если уже все исчерпано, для данного номера проверку этим сервисом производить больше не надо
                                                                                continue;
                                                                            }
                                                                        } else {
                                                                            nullSafeEditor.putString(key1, currentDate);
                                                                            nullSafeEditor.putLong(key2, 1L);
                                                                        }
                                                                    }
                                                                    // The monthly limit works the same way with a yyyyMM
                                                                    // key. A service already skipped by the daily limit
                                                                    // never reaches this block, so its monthly count
                                                                    // does not rise.
                                                                    if (!isCfaService(hashCode) && !isSpecialService(hashCode) && servicesListItem.getMonthLimit() > 0) {
                                                                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMM", Locale.US);
                                                                        String currentDate = dateFormat.format(new Date());
                                                                        String key1 = "last_month_value_" + servicesListItem.getUrlForPrefKey();
                                                                        String key2 = "last_month_count_" + servicesListItem.getUrlForPrefKey();
                                                                        String saveCurrentDate = nullSafePreferences.getString(key1, "");
                                                                        long uses = nullSafePreferences.getLong(key2, 0L);
                                                                        if (saveCurrentDate.equals(currentDate)) {
                                                                            if (uses < servicesListItem.getMonthLimit()) {
                                                                                uses++;
                                                                                nullSafeEditor.putLong(key2, uses);
                                                                            } else { // Если уже все исчерпано, для данного номера проверку этим сервисом производить больше не надо
                                                                                continue;
                                                                            }
                                                                        } else {
                                                                            nullSafeEditor.putString(key1, currentDate);
                                                                            nullSafeEditor.putLong(key2, 1L);
                                                                        }
                                                                    }
                                                                    // Counter changes are committed before any sleep or
                                                                    // network call, so lookups queued after this one see
                                                                    // the updated counts.
                                                                    nullSafeEditor.commit();
                                                                    // Spacing between requests: only the first request
                                                                    // of each kind in a lookup waits. For the
                                                                    // isCfaService service, if less than 3000 ms have
                                                                    // passed since its last request, the thread sleeps
                                                                    // 3200 ms minus the time passed, so 1200 ms passed
                                                                    // gives a 2000 ms sleep. If the clock went backwards
                                                                    // it sleeps the full 3200 ms.
                                                                    if (isCfaService(hashCode)) {
                                                                        if (isFirstRequestForCfaService) {
                                                                            isFirstRequestForCfaService = false;
                                                                            long lastRequestTime = nullSafePreferences.getLong("last_request_time_cfa", 0L);
                                                                            long nowTime = System.currentTimeMillis();
                                                                            if ((nowTime - lastRequestTime) < 3000L) {
                                                                                if (nowTime > lastRequestTime)
                                                                                    nowTime = 3200L - (nowTime - lastRequestTime);
                                                                                else nowTime = 3200L;
                                                                                try {
                                                                                    SystemClock.sleep(nowTime);
                                                                                } catch (Exception e) {
                                                                                    Log.e("MNPService", e.toString());
                                                                                }
                                                                            }
                                                                            nowTime = System.currentTimeMillis();
                                                                            nullSafeEditor.putLong("last_request_time_cfa", nowTime);
                                                                            nullSafeEditor.commit();
                                                                        }
                                                                    } else {
                                                                        // Other services are spaced by a flat 1000 ms sleep
                                                                        // whenever the last request of this kind was under
                                                                        // 1000 ms ago, however much of that second has
                                                                        // passed.
                                                                        if (isFirstRequestForService) {
                                                                            isFirstRequestForService = false;
                                                                            long lastRequestTime = nullSafePreferences.getLong("last_request_time", 0L);
                                                                            long nowTime = System.currentTimeMillis();
                                                                            if ((nowTime - lastRequestTime) < 1000L) {
                                                                                try {
                                                                                    SystemClock.sleep(1000L);
                                                                                } catch (Exception e) {
                                                                                    Log.e("MNPService", e.toString());
                                                                                }
                                                                            }
                                                                            nowTime = System.currentTimeMillis();
                                                                            nullSafeEditor.putLong("last_request_time", nowTime);
                                                                            nullSafeEditor.commit();
                                                                        }
                                                                    }
                                                                    WebResponseHolder responseHolder;
                                                                    // Both branches send the request the same way. For
                                                                    // the isCfaService service, the response's JSON is
                                                                    // normalised before its text is checked.
                                                                    if (isCfaService(hashCode)) {
                                                                        responseHolder =
                                                                                WebRequestHelper.sendRequest(this, sb.toString(), hashCode, servicesListItem, numberE164);
                                                                        if (responseHolder != null && responseHolder.response != null) {
                                                                            responseHolder.response.normalizeJson();
                                                                        }
                                                                    } else {
                                                                        responseHolder =
                                                                                WebRequestHelper.sendRequest(this, sb.toString(), hashCode, servicesListItem, numberE164);
                                                                    }
                                                                    if (responseHolder != null) {
                                                                        WSWebResponse webResponse = responseHolder.response;
                                                                        if (webResponse.isValidResultText()) {
                                                                            webResponse.normalizeText();
                                                                            // For ordinary services configured to keep
                                                                            // responses, the raw text is written to
                                                                            // "callerid_services_files/" under the app's
                                                                            // external files directory. The file name is service
                                                                            // name, date and time, then number. The name is cut
                                                                            // to 27 minus the number length, so a 12-character
                                                                            // number leaves 15 characters for it.
                                                                            if (!isCfaService(hashCode) && !isSpecialService(hashCode) &&
                                                                                    WebRequestHelper.shouldStoreToFile(servicesListItem)) {
                                                                                StringBuilder path = new StringBuilder(getExternalFilesDir(null).toString());
                                                                                if (path.charAt(path.length() - 1) != '/')
                                                                                    path.append('/');
                                                                                path.append("callerid_services_files/");
                                                                                path.append(CommonUtils.sanitizeFileName(servicesListItem.getName(),
                                                                                        27 - numberE164.length()));
                                                                                path.append('_');
                                                                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd--HH-mm");
                                                                                path.append(dateFormat.format(new Date()));
                                                                                path.append('_');
                                                                                path.append(CommonUtils.sanitizeFileName(numberE164, 45));
                                                                                CommonUtils.writeToFile(path.toString(), webResponse.getResult(), true);
                                                                            }
                                                                            // Parsing happens as each service responds, so the
                                                                            // shared state gathers values across services in
                                                                            // list order before the single reply is built.
                                                                            parseResponseItems(numberE164, servicesListItem, webResponse.getResult(),
                                                                                    hashCode, ciResponceParserMethodsAllowedDataItemIds);
                                                                            hasBroadcasted = true;
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                try {
                    // A stored record is reused as the base, so its extras survive and fresh
                    // parser values overlay them. Without a record a new reply intent is created.
                    boolean isCachedIntent = ciResponseIntent != null;
                    if (ciResponseIntent == null) {
                        ciResponseIntent = new Intent("ru.lanlaren.cisservice");
                        ciResponseIntent.setPackage(packageName);
                    }
                    ciResponseIntent.putExtra("number", number);
                    ciResponseIntent.putExtra("numbere164", numberE164);
                    ciResponseIntent.putExtra("callid", callId);
                    ciResponseIntent.putExtra("tag", tag);
                    // inetavailable is true only if some service actually responded, not just when
                    // a connection was available.
                    ciResponseIntent.putExtra("inetavailable", inetAvailable && hasBroadcasted);
                    ciResponseIntent.putExtra("requester", requester);
                    ciResponseIntent.putExtra("protocol_version", "2");
                    long requestDuration = System.currentTimeMillis() - startTime;
                    ciResponseIntent.putExtra("request_duration", requestDuration);
                    // A fresh response makes the reply valid and uncached. A stored record with no
                    // fresh response is valid and cached. With neither, data_valid is false.
                    if (hasBroadcasted) {
                        ciResponseIntent.putExtra("request_time", startTime);
                        ciResponseIntent.putExtra("data_valid", true);
                        ciResponseIntent.putExtra("response_cashed", false);
                    } else if (isCachedIntent) {
                        ciResponseIntent.putExtra("response_cashed", true);
                        ciResponseIntent.putExtra("data_valid", true);
                    } else {
                        ciResponseIntent.putExtra("request_time", startTime);
                        ciResponseIntent.putExtra("data_valid", hasBroadcasted);
                        ciResponseIntent.putExtra("response_cashed", false);
                    }
                    ciResponseIntent.putExtra("needrerequest", false);
                    ciResponseIntent.putExtra("captcharequest", false);

                    // Parsed values are copied in here. Any exception while building the reply is
                    // logged and ends the lookup without a broadcast.
                    WSResponceParserMethods.getInstance(1).putResponseDataItemsResultsToIntent(ciResponseIntent);
                    if (hasYacbData)
                        CisDescription.putDisplayExtras(ciResponseIntent, callerInfo);

                    ciResponseIntent.putExtra("intent_count", intentCount);
                    ciResponseIntent.putExtra("intent_processed", intentProcessed);
                } catch (Exception e) {
                    Log.e("CIS_CIService", e.toString());
                    return;
                }
                try {
                    sendBroadcast(ciResponseIntent);
                } catch (Exception e) {
                    Log.e("CIS_CIService", e.toString());
                }
                try {
                    // Only replies with fresh data are saved. The number extra is switched to the
                    // normalised form, the same form used to read the record at the start, after
                    // the broadcast has already gone out with the original number.
                    if (hasBroadcasted) {
                        ciResponseIntent.putExtra("number", numberE164);
                        dispatcher.saveIntentRecord(ciResponseIntent);
                    }
                } catch (Exception e) {
                    Log.e("CIS_CIService", e.toString());
                }
            }
        }
    }

    /**
     * Compares a URL hash from PhoneNumberUtils2.computeHash with one fixed value. The matching
     * service gets the language parameter and skips the limits, spacing and file saving.
     */
    public static boolean isSpecialService(int urlHash) {
        return (urlHash == -242646433);
    }

    /**
     * Matches the one service whose response goes through the comment summary in
     * parseResponseItems. It has its own request spacing and country rule.
     */
    public static boolean isCfaService(int urlHash) {
        return (urlHash == -1313556670);
    }

    /**
     * Requests "/v2/aggregate/" plus the normalised number from the reviews base URL, blocking the
     * worker thread for up to the given timeouts. Invalid responses give an AggregateInfo built
     * with no arguments.
     */
    public final AggregateInfo fetchAggregateInfo(String numberE164) {
        StringBuilder sb = new StringBuilder(NetworkUtils.getReviewsUrl());
        sb.append("/v2/aggregate/");
        sb.append(numberE164);
        WSWebResponse webResponse = NetworkUtils.httpGet(sb.toString(), 1000, 5000);
        if (webResponse.isValidResultText()) {
            JSONObject jsonObject = CommonUtils2.parseJsonObject(webResponse.getResult());
            return new AggregateInfo(jsonObject);
        }
        return new AggregateInfo();
    }
}
