package ru.lanlaren.acontactnext;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;

import builders.HtmlBuilder;
import clauses.LikeClauseUtil;
import unnamed.FileNames;
import app.callfilter.web.PhoneNumberUtils2;
import helpers.StringAppender2;
import app.callfilter.web.StringAppender3;
import app.callfilter.web.StringAppender4;
import app.settings.ContactUtils;
import app.settings.LayoutSettings;
import strings.PairBuilder;
import app.util.TextBuilder;
import util.TextJoiner;
import java.util.HashMap;
import java.util.Set;

public class ContactsDatabase {
    public static Context appContext;
    public static DBService dbService;
    public static int countLimit = 10;
    public static boolean caseInsensitive;
    public static boolean searchRotations = true;
    public static boolean allowPrefixSearch = true;
    public static boolean replaceZeros = true;
    public static final String[] contactColumns = { "_id", "_id", "display_name", "key_display_name", "nickname", "key_nickname", "all_phone_numbers", "photo_id", "orgtitle", "key_orgtitle", "note", "key_note", "times_contacted", "last_time_contacted", "contacted_summury", "company_name", "phone_number", "starred" };

    public static CallStateListener phoneStateListener = null;
    public static CacheFiller[] cacheFillers = new CacheFiller[0];

    public Drawable defaultPhoto;
    public int count;
    public int expressionCount = 0;
    public HashMap<Long, ContactKey> contactCache = new HashMap<>();
    public SQLiteDatabase database;

    public Cursor queryContacts(String originalQuery, int src, int filter, int sortOrder, boolean allowEmptyClause, LayoutSettings layoutSettings, boolean startWith, String limitStr, Set<String> visibleCallTypes) {
        String q = originalQuery;
        if (this.database == null || !this.database.isOpen()) {
            this.openDatabase();
        }
        if (this.database == null || !this.database.isOpen()) {
            return null;
        }
        boolean filterName = layoutSettings != null ? layoutSettings.searchName : true;
        boolean filterNickName = layoutSettings != null ? layoutSettings.searchNickname : true;
        boolean filterOrgTitle = layoutSettings != null ? layoutSettings.searchOrgTitle : true;
        boolean filterPhone = layoutSettings != null ? layoutSettings.searchPhoneNumber : true;
        boolean note = layoutSettings != null ? layoutSettings.searchNote : true;
        boolean useAsc = layoutSettings != null ? layoutSettings.sortAscending : true;
        String sortDir = useAsc ? "ASC" : "DESC";
        String sortDirInv = useAsc ? "DESC" : "ASC";
        expressionCount = 0;
        String normalized;
        if (originalQuery.length() > 0) {
            normalized = PhoneNumberUtils2.normalizePhoneNumber(originalQuery);
            if (normalized.length() == 0) {
                filterPhone = false;
            }
        } else {
            normalized = "";
        }
        switch (src) {
            case 0: {
                String order = FileNames.concat("display_name COLLATE LOCALIZED ", sortDir);
                String selection;
                switch (filter) {
                    case 1: {
                        selection = "times_contacted>0";
                        break;
                    }
                    case 2: {
                        selection = "(starred=1 OR times_contacted>0)";
                        break;
                    }
                    default: {
                        selection = "starred=1";
                        break;
                    }
                }
                switch (sortOrder) {
                    case 1:
                        if (filter == 2) {
                            order = StringAppender3.join(LikeClauseUtil.concat("starred ", sortDirInv, ", ", "times_contacted", " "), sortDirInv, ", ", order);
                        }
                        else {
                            order = "times_contacted " + sortDirInv + ", " + order;
                        }
                        break;
                    case 2:
                        order = "last_time_contacted " + sortDirInv + ", " + order;
                        break;
                }
                if (originalQuery.length() > 0) {
                    String tmpClause;
                    if (allowEmptyClause) {
                        if (startWith) {
                            tmpClause = "";
                            if (filterName) {
                                tmpClause = this.buildLikeClause("lower_display_name", originalQuery, false, false);
                            }
                            if (!ContactsDatabase.caseInsensitive) {
                                tmpClause = TextBuilder.of(tmpClause).append(filterNickName ? new StringBuilder()
                                        .append(tmpClause.length() > 0 ? " OR " : "").append(this.buildLikeClause("lower_nickname", originalQuery, false, false)).toString() : "").toString();
                            }
                            tmpClause = TextBuilder.of(tmpClause).append(filterOrgTitle ? new StringBuilder()
                                    .append(tmpClause.length() > 0 ? " OR " : "").append(this.buildLikeClause("lower_orgtitle", originalQuery, false, false)).toString() : "").toString();
                            tmpClause = TextBuilder.of(tmpClause).append(note ? new StringBuilder()
                                    .append(tmpClause.length() > 0 ? " OR " : "").append(this.buildLikeClause("lower_note", originalQuery, false, false)).toString() : "").toString();
                            tmpClause = TextBuilder.of(tmpClause).append(filterPhone ? new StringBuilder()
                                    .append(tmpClause.length() > 0 ? " OR " : "")
                                    .append(this.buildLikeClause("key_all_phone_numbers", normalized, false, true)).toString() : "").toString();
                        }
                        else {
                            tmpClause = "";
                            if (filterName) {
                                tmpClause = this.buildFtsPermutations("lower_display_name", originalQuery);
                            }
                            if (!ContactsDatabase.caseInsensitive) {
                                tmpClause = TextBuilder.of(tmpClause)
                                        .append(filterNickName ? new StringBuilder()
                                                .append(tmpClause.length() > 0 ? " OR " : "")
                                                .append(this.buildFtsPermutations("lower_nickname", originalQuery)).toString() : "")
                                        .toString();
                            }
                            tmpClause = TextBuilder.of(tmpClause).append(filterOrgTitle ? new StringBuilder()
                                    .append(tmpClause.length() > 0 ? " OR " : "")
                                    .append(this.buildFtsPermutations("lower_orgtitle", originalQuery)).toString() : "")
                                    .toString();
                            tmpClause = TextBuilder.of(tmpClause).append(note ? new StringBuilder()
                                    .append(tmpClause.length() > 0 ? " OR " : "")
                                    .append(this.buildFtsPermutations("lower_note", originalQuery)).toString() : "").toString();
                            StringBuilder clauseBuilder = TextBuilder.of(tmpClause);
                            String phonePart;
                            if (filterPhone) {
                                StringBuilder phoneBuilder = new StringBuilder();
                                StringAppender4.append(phoneBuilder, tmpClause.length() > 0 ? " OR " : "", "key_all_phone_numbers", " LIKE '%", normalized);
                                phonePart = phoneBuilder.append("%'").toString();
                            } else {
                                phonePart = "";
                            }
                            tmpClause = clauseBuilder.append(phonePart).toString();
                            ContactUtils.logEvent('e', false, true, "AGC_DBContacts", "key_all_phone_numbers Like, Count=1");
                            expressionCount++;
                        }
                    }
                    else if (startWith) {
                        if (ContactsDatabase.allowPrefixSearch) {
                            q = originalQuery.replace('\u2423', ' ');
                        }
                        tmpClause = "";
                        if (filterName) {
                            tmpClause = this.buildLikeClause("key_display_name", q, true, false);
                        }
                        if (!ContactsDatabase.caseInsensitive) {
                            tmpClause = TextBuilder.of(tmpClause).append(filterNickName ? new StringBuilder()
                                    .append(tmpClause.length() > 0 ? " OR " : "").append(this.buildLikeClause("key_nickname", q, true, false))
                                    .toString() : "").toString();
                        }
                        tmpClause = TextBuilder.of(tmpClause).append(filterOrgTitle ? new StringBuilder()
                                .append(tmpClause.length() > 0 ? " OR " : "").append(this.buildLikeClause("key_orgtitle", q, true, false))
                                .toString() : "").toString();
                        tmpClause = TextBuilder.of(tmpClause).append(note ? new StringBuilder()
                                .append(tmpClause.length() > 0 ? " OR " : "").append(this.buildLikeClause("key_note", q, true, false)).toString()
                                : "").toString();
                        tmpClause = TextBuilder.of(tmpClause).append(filterPhone ? new StringBuilder()
                                .append(tmpClause.length() > 0 ? " OR " : "")
                                .append(this.buildLikeClause("key_all_phone_numbers", normalized, false, true)).toString() : "").toString();
                    }
                    else {
                        StringBuilder clauseBuilder;
                        String phonePart;
                        if (ContactsDatabase.allowPrefixSearch) {
                            String spaced = originalQuery.replace('\u2423', ' ');
                            PhoneNumberUtils2.preprocessQuery(spaced);
                            if (ContactsDatabase.replaceZeros) {
                                spaced = spaced.replace('0', ' ');
                            }
                            tmpClause = "";
                            if (filterName) {
                                tmpClause = this.buildFtsPermutations("key_display_name", spaced);
                            }
                            if (!ContactsDatabase.caseInsensitive) {
                                tmpClause = TextBuilder.of(tmpClause).append(filterNickName ? new StringBuilder()
                                        .append(tmpClause.length() > 0 ? " OR " : "").append(this.buildFtsPermutations("key_nickname", spaced))
                                        .toString() : "").toString();
                            }
                            tmpClause = TextBuilder.of(tmpClause).append(filterOrgTitle ? new StringBuilder()
                                    .append(tmpClause.length() > 0 ? " OR " : "").append(this.buildFtsPermutations("key_orgtitle", spaced))
                                    .toString() : "").toString();
                            tmpClause = TextBuilder.of(tmpClause).append(note ? new StringBuilder()
                                    .append(tmpClause.length() > 0 ? " OR " : "").append(this.buildFtsPermutations("key_note", spaced)).toString()
                                    : "").toString();
                            clauseBuilder = TextBuilder.of(tmpClause);
                            if (!filterPhone) {
                                phonePart = "";
                            } else {
                                StringBuilder phoneBuilder = new StringBuilder();
                                StringAppender4.append(phoneBuilder, tmpClause.length() > 0 ? " OR " : "", "key_all_phone_numbers", " LIKE '%", normalized);
                                phoneBuilder.append("%'");
                                phonePart = phoneBuilder.toString();
                            }
                        } else {
                            int length = originalQuery.length();
                            tmpClause = "";
                            if (filterName) {
                                tmpClause = this.buildNameSearchClause("key_display_name", originalQuery, ContactsDatabase.searchRotations && length < 10);
                            }
                            if (filterName && ContactsDatabase.searchRotations && length > 1 && length < 10) {
                                // also match every rotation of the query against the display name
                                for (int i = 0; i < q.length() - 1; i++) {
                                    q = q.substring(1) + q.charAt(0);
                                    tmpClause = TextBuilder.of(tmpClause).append(tmpClause.length() > 0 ? " OR " : "")
                                            .append(this.buildNameSearchClause("key_display_name", q, true)).toString();
                                }
                            }
                            if (!ContactsDatabase.caseInsensitive) {
                                tmpClause = TextBuilder.of(tmpClause).append(filterNickName ? new StringBuilder()
                                        .append(tmpClause.length() > 0 ? " OR " : "").append(this.buildLikeQuery("key_nickname", originalQuery))
                                        .toString() : "").toString();
                            }
                            tmpClause = TextBuilder.of(tmpClause).append(filterOrgTitle ? new StringBuilder()
                                    .append(tmpClause.length() > 0 ? " OR " : "").append(this.buildLikeQuery("key_orgtitle", originalQuery))
                                    .toString() : "").toString();
                            tmpClause = TextBuilder.of(tmpClause).append(note ? new StringBuilder()
                                    .append(tmpClause.length() > 0 ? " OR " : "").append(this.buildLikeQuery("key_note", originalQuery)).toString()
                                    : "").toString();
                            clauseBuilder = TextBuilder.of(tmpClause);
                            if (!filterPhone) {
                                phonePart = "";
                            } else {
                                StringBuilder phoneBuilder = new StringBuilder();
                                StringAppender4.append(phoneBuilder, tmpClause.length() > 0 ? " OR " : "", "key_all_phone_numbers", " LIKE '%", normalized);
                                phoneBuilder.append("%'");
                                phonePart = phoneBuilder.toString();
                            }
                        }
                        tmpClause = clauseBuilder.append(phonePart).toString();
                        ContactUtils.logEvent('e', false, true, "AGC_DBContacts", "key_all_phone_numbers Like, Count=1");
                        expressionCount++;
                    }
                    if (tmpClause != null && tmpClause.length() == 0) {
                        tmpClause = null;
                    }
                    selection = TextBuilder.of(selection).append(tmpClause != null ? TextJoiner.join(" AND (", tmpClause, ")") : "").toString();
                }

                ContactUtils.logEvent('e', false, true, "AGC_DBContacts", TextBuilder.of("Total Expressions: ").append(String.valueOf(expressionCount)).toString());
                try {
                    if (limitStr != null) return this.database.query("contacts", contactColumns, selection, null, null, null, order, limitStr);
                    else return this.database.query("contacts", contactColumns, selection, null, null, null, order);
                }
                catch (Exception e) {
                    ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());
                    return null;
                }
            }
            case 1: {
                String clause;
                if (originalQuery.length() > 0) {
                    if (allowEmptyClause) {
                        if (!startWith) {
                            clause = "";
                            if (filterName) {
                                clause = this.buildFtsPermutations("lower_display_name", originalQuery);
                            }
                            if (!ContactsDatabase.caseInsensitive) {
                                clause = TextBuilder.of(clause).append(filterNickName ? new StringBuilder()
                                        .append(clause.length() > 0 ? " OR " : "").append(this.buildFtsPermutations("lower_nickname", originalQuery)).toString()
                                        : "").toString();
                            }
                            clause = TextBuilder.of(clause).append(filterOrgTitle ? new StringBuilder()
                                    .append(clause.length() > 0 ? " OR " : "").append(this.buildFtsPermutations("lower_orgtitle", originalQuery)).toString()
                                    : "").toString();
                            clause = TextBuilder.of(clause).append(note ? new StringBuilder()
                                    .append(clause.length() > 0 ? " OR " : "").append(this.buildFtsPermutations("lower_note", originalQuery)).toString() : "")
                                    .toString();
                            StringBuilder clauseBuilder = TextBuilder.of(clause);
                            String phonePart;
                            if (filterPhone) {
                                StringBuilder phoneBuilder = new StringBuilder();
                                StringAppender4.append(phoneBuilder, clause.length() > 0 ? " OR " : "", "key_callog_phone_number", " LIKE '%", normalized);
                                phonePart = phoneBuilder.append("%'").toString();
                            } else {
                                phonePart = "";
                            }
                            clause = clauseBuilder.append(phonePart).toString();
                            ContactUtils.logEvent('e', false, true, "AGC_DBContacts", "key_callog_phone_number Like, Count=1");
                            expressionCount++;
                        }
                        else {
                            clause = "";
                            if (filterName) {
                                clause = this.buildLikeClause("lower_display_name", originalQuery, false, false);
                            }
                            if (!ContactsDatabase.caseInsensitive) {
                                clause = TextBuilder.of(clause).append(filterNickName ? new StringBuilder()
                                        .append(clause.length() > 0 ? " OR " : "").append(this.buildLikeClause("lower_nickname", originalQuery, false, false))
                                        .toString() : "").toString();
                            }
                            clause = TextBuilder.of(clause).append(filterOrgTitle ? new StringBuilder()
                                    .append(clause.length() > 0 ? " OR " : "").append(this.buildLikeClause("lower_orgtitle", originalQuery, false, false))
                                    .toString() : "").toString();
                            clause = TextBuilder.of(clause).append(note ? new StringBuilder()
                                    .append(clause.length() > 0 ? " OR " : "").append(this.buildLikeClause("lower_note", originalQuery, false, false)).toString()
                                    : "").toString();
                            clause = TextBuilder.of(clause).append(filterPhone ? new StringBuilder()
                                    .append(clause.length() > 0 ? " OR " : "")
                                    .append(this.buildLikeClause("key_callog_phone_number", normalized, false, true)).toString() : "").toString();
                        }
                    }
                    else if (!startWith) {
                        StringBuilder clauseBuilder;
                        String phonePart;
                        if (ContactsDatabase.allowPrefixSearch) {
                            String spaced = originalQuery.replace('\u2423', ' ');
                            if (ContactsDatabase.replaceZeros) {
                                spaced = spaced.replace('0', ' ');
                            }
                            clause = "";
                            if (filterName) {
                                clause = this.buildFtsPermutations("key_display_name", spaced);
                            }
                            if (!ContactsDatabase.caseInsensitive) {
                                clause = TextBuilder.of(clause).append(filterNickName ? new StringBuilder()
                                        .append(clause.length() > 0 ? " OR " : "").append(this.buildFtsPermutations("key_nickname", spaced)).toString()
                                        : "").toString();
                            }
                            clause = TextBuilder.of(clause).append(filterOrgTitle ? new StringBuilder()
                                    .append(clause.length() > 0 ? " OR " : "").append(this.buildFtsPermutations("key_orgtitle", spaced)).toString()
                                    : "").toString();
                            clause = TextBuilder.of(clause).append(note ? new StringBuilder()
                                    .append(clause.length() > 0 ? " OR " : "").append(this.buildFtsPermutations("key_note", spaced)).toString() : "")
                                    .toString();
                            clauseBuilder = TextBuilder.of(clause);
                            if (filterPhone) {
                                StringBuilder phoneBuilder = new StringBuilder();
                                StringAppender4.append(phoneBuilder, clause.length() > 0 ? " OR " : "", "key_callog_phone_number", " LIKE '%", normalized);
                                phonePart = phoneBuilder.append("%'").toString();
                            } else {
                                phonePart = "";
                            }
                        } else {
                            int length = originalQuery.length();
                            clause = "";
                            if (filterName) {
                                clause = this.buildNameSearchClause("key_display_name", originalQuery, ContactsDatabase.searchRotations && length < 10);
                            }
                            if (filterName && ContactsDatabase.searchRotations && length > 1 && length < 10) {
                                // also match every rotation of the query against the display name
                                for (int i = 0; i < q.length() - 1; i++) {
                                    q = q.substring(1) + q.charAt(0);
                                    clause = TextBuilder.of(clause).append(clause.length() > 0 ? " OR " : "")
                                            .append(this.buildNameSearchClause("key_display_name", q, true)).toString();
                                }
                            }
                            if (!ContactsDatabase.caseInsensitive) {
                                clause = TextBuilder.of(clause).append(filterNickName ? new StringBuilder()
                                        .append(clause.length() > 0 ? " OR " : "").append(this.buildLikeQuery("key_nickname", originalQuery)).toString()
                                        : "").toString();
                            }
                            clause = TextBuilder.of(clause).append(filterOrgTitle ? new StringBuilder()
                                    .append(clause.length() > 0 ? " OR " : "").append(this.buildLikeQuery("key_orgtitle", originalQuery)).toString()
                                    : "").toString();
                            clause = TextBuilder.of(clause).append(note ? new StringBuilder()
                                    .append(clause.length() > 0 ? " OR " : "").append(this.buildLikeQuery("key_note", originalQuery)).toString() : "")
                                    .toString();
                            clauseBuilder = TextBuilder.of(clause);
                            if (filterPhone) {
                                StringBuilder phoneBuilder = new StringBuilder();
                                StringAppender4.append(phoneBuilder, clause.length() > 0 ? " OR " : "", "key_callog_phone_number", " LIKE '%", normalized);
                                phonePart = phoneBuilder.append("%'").toString();
                            } else {
                                phonePart = "";
                            }
                        }
                        clause = clauseBuilder.append(phonePart).toString();
                        ContactUtils.logEvent('e', false, true, "AGC_DBContacts", "key_callog_phone_number Like, Count=1");
                        expressionCount++;
                    }
                    else {
                        if (ContactsDatabase.allowPrefixSearch) {
                            q = originalQuery.replace('\u2423', ' ');
                        }
                        clause = "";
                        if (filterName) {
                            clause = this.buildLikeClause("key_display_name", q, true, false);
                        }
                        if (!ContactsDatabase.caseInsensitive) {
                            clause = TextBuilder.of(clause).append(filterNickName ? new StringBuilder()
                                    .append(clause.length() > 0 ? " OR " : "").append(this.buildLikeClause("key_nickname", q, true, false))
                                    .toString() : "").toString();
                        }
                        clause = TextBuilder.of(clause).append(filterOrgTitle ? new StringBuilder()
                                .append(clause.length() > 0 ? " OR " : "").append(this.buildLikeClause("key_orgtitle", q, true, false))
                                .toString() : "").toString();
                        clause = TextBuilder.of(clause).append(note ? new StringBuilder()
                                .append(clause.length() > 0 ? " OR " : "").append(this.buildLikeClause("key_note", q, true, false)).toString()
                                : "").toString();
                        clause = TextBuilder.of(clause).append(filterPhone ? new StringBuilder()
                                .append(clause.length() > 0 ? " OR " : "")
                                .append(this.buildLikeClause("key_callog_phone_number", normalized, false, true)).toString() : "").toString();
                    }
                } else {
                    clause = "";
                }
                StringBuilder where = new StringBuilder();
                where.append('(');
                where.append("calls_type");
                where.append("=-1");
                if (visibleCallTypes != null) {
                    for (String callsType : visibleCallTypes) {
                        where.append(" OR ");
                        where.append("calls_type");
                        where.append('=');
                        where.append(callsType);
                    }
                }
                where.append(')');

                String selection;
                if (clause.length() > 0) {
                    selection = where.toString() + " AND (" + clause + ")";
                } else {
                    selection = where.toString();
                }
                if (selection.length() > 0) {
                    selection = TextBuilder.of("WHERE ").append(selection.trim()).append(" ").toString();
                }
                String sql;
                buildSql: {
                    StringBuilder sqlBuilder;
                    if (sortOrder == 0) {
                        sqlBuilder = LikeClauseUtil.concat("select ht._id as _id, ct._id as contact_id, ct.display_name, ct.key_display_name, ct.nickname, ct.key_nickname, ht.callog_phone_number, ct.photo_id, ct.orgtitle, ct.key_orgtitle, ct.note, ct.key_note, ht.calls_type, ht.date, ht.time, ht.duration, 0, ht.simid, it.identify_phone_number, ht.datetime from calllog as ht LEFT JOIN identifynumber as it on ht.identify_number = it.identify_number LEFT JOIN contacts as ct on it.contact_id = ct._id ",
                                selection, "ORDER BY ht.", "datetime", " ");
                    } else {
                        String orderPrefix;
                        if (sortOrder == 1) {
                            sqlBuilder = new StringBuilder();
                            sqlBuilder.append("select ht._id as _id, ct._id as contact_id, ct.display_name, ct.key_display_name, ct.nickname, ct.key_nickname, ht.callog_phone_number, ct.photo_id, ct.orgtitle, ct.key_orgtitle, ct.note, ct.key_note, ht.calls_type, ht.date, ht.time, ht.duration, count(ht.duration), ht.simid, it.identify_phone_number, max(ht.datetime) from calllog as ht LEFT JOIN identifynumber as it on ht.identify_number = it.identify_number LEFT JOIN contacts as ct on it.contact_id = ct._id ");
                            sqlBuilder.append(selection);
                            sqlBuilder.append("GROUP BY ht.");
                            sqlBuilder.append("date");
                            StringAppender4.append(sqlBuilder, ", IFNULL(ct.", "_id", ",ht.", "identify_number");
                            orderPrefix = ") ORDER BY ht.";
                        } else if (sortOrder != 2) {
                            String lastGroupColumn;
                            if (sortOrder == 3) {
                                sqlBuilder = new StringBuilder();
                                sqlBuilder.append("select ht._id as _id, ct._id as contact_id, ct.display_name, ct.key_display_name, ct.nickname, ct.key_nickname, ht.callog_phone_number, ct.photo_id, ct.orgtitle, ct.key_orgtitle, ct.note, ct.key_note, ht.calls_type, ht.date, ht.time, ht.duration, count(ht.duration), ht.simid, it.identify_phone_number, max(ht.datetime) from calllog as ht LEFT JOIN identifynumber as it on ht.identify_number = it.identify_number LEFT JOIN contacts as ct on it.contact_id = ct._id ");
                                sqlBuilder.append(selection);
                                sqlBuilder.append("GROUP BY ht.");
                                sqlBuilder.append("date");
                                sqlBuilder.append(", ht.");
                                lastGroupColumn = "identify_number";
                            } else if (sortOrder == 4) {
                                sqlBuilder = LikeClauseUtil.concat("select ht._id as _id, ct._id as contact_id, ct.display_name, ct.key_display_name, ct.nickname, ct.key_nickname, ht.callog_phone_number, ct.photo_id, ct.orgtitle, ct.key_orgtitle, ct.note, ct.key_note, ht.calls_type, ht.date, ht.time, ht.duration, count(ht.duration), ht.simid, it.identify_phone_number, max(ht.datetime) from calllog as ht LEFT JOIN identifynumber as it on ht.identify_number = it.identify_number LEFT JOIN contacts as ct on it.contact_id = ct._id ",
                                        selection, "GROUP BY ht.", "date", ", IFNULL(ct.");
                                StringAppender4.append(sqlBuilder, "_id", ", ht.", "identify_number", "), ht.");
                                lastGroupColumn = "cseries";
                            } else if (sortOrder == 5) {
                                sqlBuilder = LikeClauseUtil.concat("select ht._id as _id, ct._id as contact_id, ct.display_name, ct.key_display_name, ct.nickname, ct.key_nickname, ht.callog_phone_number, ct.photo_id, ct.orgtitle, ct.key_orgtitle, ct.note, ct.key_note, ht.calls_type, ht.date, ht.time, ht.duration, count(ht.duration), ht.simid, it.identify_phone_number, max(ht.datetime) from calllog as ht LEFT JOIN identifynumber as it on ht.identify_number = it.identify_number LEFT JOIN contacts as ct on it.contact_id = ct._id ",
                                        selection, "GROUP BY ht.", "date", ", ht.");
                                sqlBuilder.append("identify_number");
                                sqlBuilder.append(", ht.");
                                lastGroupColumn = "nseries";
                            } else {
                                if (sortOrder != 6) {
                                    sql = "";
                                    break buildSql;
                                }
                                sqlBuilder = PairBuilder.of("select ht._id as _id, ct._id as contact_id, ct.display_name, ct.key_display_name, ct.nickname, ct.key_nickname, ht.callog_phone_number, ct.photo_id, ct.orgtitle, ct.key_orgtitle, ct.note, ct.key_note, ht.calls_type, ht.date, ht.time, ht.duration, count(ht.duration), ht.simid, it.identify_phone_number, max(ht.datetime) from calllog as ht LEFT JOIN identifynumber as it on ht.identify_number = it.identify_number LEFT JOIN contacts as ct on it.contact_id = ct._id ",
                                        selection);
                                sqlBuilder.append("GROUP BY ht.");
                                lastGroupColumn = "identify_number";
                            }
                            sqlBuilder.append(lastGroupColumn);
                            orderPrefix = " ORDER BY ht.";
                        } else {
                            sqlBuilder = PairBuilder.of("select ht._id as _id, ct._id as contact_id, ct.display_name, ct.key_display_name, ct.nickname, ct.key_nickname, ht.callog_phone_number, ct.photo_id, ct.orgtitle, ct.key_orgtitle, ct.note, ct.key_note, ht.calls_type, ht.date, ht.time, ht.duration, count(ht.duration), ht.simid, it.identify_phone_number, max(ht.datetime) from calllog as ht LEFT JOIN identifynumber as it on ht.identify_number = it.identify_number LEFT JOIN contacts as ct on it.contact_id = ct._id ",
                                    selection);
                            StringAppender4.append(sqlBuilder, "GROUP BY IFNULL(ct.", "_id", ",ht.", "identify_number");
                            orderPrefix = ") ORDER BY ht.";
                        }
                        HtmlBuilder.append(sqlBuilder, orderPrefix, "datetime", " ");
                    }
                    sql = sqlBuilder.append(sortDirInv).toString();
                }

                ContactUtils.logEvent('e', false, true, "AGC_DBContacts", TextBuilder.of("Total Expressions: ").append(String.valueOf(expressionCount)).toString());

                try {
                    if (limitStr != null) {
                        sql = sql + " LIMIT " + limitStr;
                    }
                    return this.database.rawQuery(sql, null);
                }
                catch (Exception e) {
                    ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());
                    return null;
                }
            }
            case 2: {
                String order = FileNames.concat("display_name COLLATE LOCALIZED ", sortDir);
                String selection;
                if (filter == 1) {
                    selection = "has_phone_number=1";
                } else if (filter == 2) {
                    selection = getGroupContactIds();
                } else {
                    selection = null;
                }
                StringBuilder orderBuilder;
                if (sortOrder == 1) {
                    orderBuilder = new StringBuilder();
                    orderBuilder.append("times_contacted ");
                    orderBuilder.append(sortDirInv);
                    order = StringAppender2.join(orderBuilder, ", ", order);
                } else if (sortOrder != 2) {
                    if (sortOrder == 3) {
                        orderBuilder = PairBuilder.of("company_name ", sortDir);
                        order = StringAppender2.join(orderBuilder, ", ", order);
                    }
                } else {
                    orderBuilder = new StringBuilder();
                    orderBuilder.append("last_time_contacted ");
                    orderBuilder.append(sortDirInv);
                    order = StringAppender2.join(orderBuilder, ", ", order);
                }
                if (originalQuery.length() > 0) {
                    String tmpClause;
                    if (allowEmptyClause) {
                        if (startWith) {
                            tmpClause = "";
                            if (filterName) {
                                tmpClause = this.buildLikeClause("lower_display_name", originalQuery, false, false);
                            }
                            if (!ContactsDatabase.caseInsensitive) {
                                tmpClause = TextBuilder.of(tmpClause).append(filterNickName ? new StringBuilder()
                                        .append(tmpClause.length() > 0 ? " OR " : "").append(this.buildLikeClause("lower_nickname", originalQuery, false, false)).toString() : "").toString();
                            }
                            tmpClause = TextBuilder.of(tmpClause).append(filterOrgTitle ? new StringBuilder()
                                    .append(tmpClause.length() > 0 ? " OR " : "").append(this.buildLikeClause("lower_orgtitle", originalQuery, false, false)).toString() : "").toString();
                            tmpClause = TextBuilder.of(tmpClause).append(note ? new StringBuilder()
                                    .append(tmpClause.length() > 0 ? " OR " : "").append(this.buildLikeClause("lower_note", originalQuery, false, false)).toString() : "").toString();
                            tmpClause = TextBuilder.of(tmpClause).append(filterPhone ? new StringBuilder()
                                    .append(tmpClause.length() > 0 ? " OR " : "")
                                    .append(this.buildLikeClause("key_all_phone_numbers", normalized, false, true)).toString() : "").toString();
                        }
                        else {
                            tmpClause = "";
                            if (filterName) {
                                tmpClause = this.buildFtsPermutations("lower_display_name", originalQuery);
                            }
                            if (!ContactsDatabase.caseInsensitive) {
                                tmpClause = TextBuilder.of(tmpClause).append(filterNickName ? new StringBuilder()
                                        .append(tmpClause.length() > 0 ? " OR " : "").append(this.buildFtsPermutations("lower_nickname", originalQuery)).toString() : "").toString();
                            }
                            tmpClause = TextBuilder.of(tmpClause).append(filterOrgTitle ? new StringBuilder()
                                    .append(tmpClause.length() > 0 ? " OR " : "").append(this.buildFtsPermutations("lower_orgtitle", originalQuery)).toString() : "").toString();
                            tmpClause = TextBuilder.of(tmpClause).append(note ? new StringBuilder()
                                    .append(tmpClause.length() > 0 ? " OR " : "").append(this.buildFtsPermutations("lower_note", originalQuery)).toString() : "").toString();
                            StringBuilder clauseBuilder = TextBuilder.of(tmpClause);
                            String phonePart;
                            if (filterPhone) {
                                StringBuilder phoneBuilder = new StringBuilder();
                                StringAppender4.append(phoneBuilder, tmpClause.length() > 0 ? " OR " : "", "key_all_phone_numbers", " LIKE '%", normalized);
                                phonePart = phoneBuilder.append("%'").toString();
                            } else {
                                phonePart = "";
                            }
                            tmpClause = clauseBuilder.append(phonePart).toString();
                            ContactUtils.logEvent('e', false, true, "AGC_DBContacts", "key_all_phone_numbers Like, Count=1");
                            expressionCount++;
                        }
                    }
                    else if (startWith) {
                        if (ContactsDatabase.allowPrefixSearch) {
                            q = originalQuery.replace('\u2423', ' ');
                        }
                        tmpClause = "";
                        if (filterName) {
                            tmpClause = this.buildLikeClause("key_display_name", q, true, false);
                        }
                        if (!ContactsDatabase.caseInsensitive) {
                            tmpClause = TextBuilder.of(tmpClause).append(filterNickName ? new StringBuilder()
                                    .append(tmpClause.length() > 0 ? " OR " : "").append(this.buildLikeClause("key_nickname", q, true, false))
                                    .toString() : "").toString();
                        }
                        tmpClause = TextBuilder.of(tmpClause).append(filterOrgTitle ? new StringBuilder()
                                .append(tmpClause.length() > 0 ? " OR " : "").append(this.buildLikeClause("key_orgtitle", q, true, false))
                                .toString() : "").toString();
                        tmpClause = TextBuilder.of(tmpClause).append(note ? new StringBuilder()
                                .append(tmpClause.length() > 0 ? " OR " : "").append(this.buildLikeClause("key_note", q, true, false)).toString()
                                : "").toString();
                        tmpClause = TextBuilder.of(tmpClause).append(filterPhone ? new StringBuilder()
                                .append(tmpClause.length() > 0 ? " OR " : "")
                                .append(this.buildLikeClause("key_all_phone_numbers", normalized, false, true)).toString() : "").toString();
                    }
                    else if (ContactsDatabase.allowPrefixSearch) {
                        String spaced = originalQuery.replace('\u2423', ' ');
                        if (ContactsDatabase.replaceZeros) {
                            spaced = spaced.replace('0', ' ');
                        }
                        tmpClause = "";
                        if (filterName) {
                            tmpClause = this.buildFtsPermutations("key_display_name", spaced);
                        }
                        if (!ContactsDatabase.caseInsensitive) {
                            tmpClause = TextBuilder.of(tmpClause).append(filterNickName ? new StringBuilder()
                                    .append(tmpClause.length() > 0 ? " OR " : "").append(this.buildFtsPermutations("key_nickname", spaced))
                                    .toString() : "").toString();
                        }
                        tmpClause = TextBuilder.of(tmpClause).append(filterOrgTitle ? new StringBuilder()
                                .append(tmpClause.length() > 0 ? " OR " : "").append(this.buildFtsPermutations("key_orgtitle", spaced))
                                .toString() : "").toString();
                        tmpClause = TextBuilder.of(tmpClause).append(note ? new StringBuilder()
                                .append(tmpClause.length() > 0 ? " OR " : "").append(this.buildFtsPermutations("key_note", spaced)).toString()
                                : "").toString();
                        StringBuilder clauseBuilder = TextBuilder.of(tmpClause);
                        String phonePart;
                        if (filterPhone) {
                            StringBuilder phoneBuilder = new StringBuilder();
                            StringAppender4.append(phoneBuilder, tmpClause.length() > 0 ? " OR " : "", "key_all_phone_numbers", " LIKE '%", normalized);
                            phonePart = phoneBuilder.append("%'").toString();
                        } else {
                            phonePart = "";
                        }
                        tmpClause = clauseBuilder.append(phonePart).toString();
                        ContactUtils.logEvent('e', false, true, "AGC_DBContacts", "key_all_phone_numbers Like, Count=1");
                        expressionCount++;
                    }
                    else {
                        int length = originalQuery.length();
                        tmpClause = "";
                        if (filterName) {
                            tmpClause = this.buildNameSearchClause("key_display_name", originalQuery, ContactsDatabase.searchRotations && length < 10);
                        }
                        if (filterName && ContactsDatabase.searchRotations && length > 1 && length < 10) {
                            // also match every rotation of the query against the display name
                            for (int i = 0; i < q.length() - 1; i++) {
                                q = q.substring(1) + q.charAt(0);
                                tmpClause = TextBuilder.of(tmpClause).append(tmpClause.length() > 0 ? " OR " : "")
                                        .append(this.buildNameSearchClause("key_display_name", q, true)).toString();
                            }
                        }
                        if (!ContactsDatabase.caseInsensitive) {
                            tmpClause = TextBuilder.of(tmpClause).append(filterNickName ? new StringBuilder()
                                    .append(tmpClause.length() > 0 ? " OR " : "").append(this.buildLikeQuery("key_nickname", originalQuery))
                                    .toString() : "").toString();
                        }
                        tmpClause = TextBuilder.of(tmpClause).append(filterOrgTitle ? new StringBuilder()
                                .append(tmpClause.length() > 0 ? " OR " : "").append(this.buildLikeQuery("key_orgtitle", originalQuery))
                                .toString() : "").toString();
                        tmpClause = TextBuilder.of(tmpClause).append(note ? new StringBuilder()
                                .append(tmpClause.length() > 0 ? " OR " : "").append(this.buildLikeQuery("key_note", originalQuery)).toString()
                                : "").toString();
                        StringBuilder clauseBuilder = TextBuilder.of(tmpClause);
                        String phonePart;
                        if (filterPhone) {
                            StringBuilder phoneBuilder = new StringBuilder();
                            StringAppender4.append(phoneBuilder, tmpClause.length() > 0 ? " OR " : "", "key_all_phone_numbers", " LIKE '%", normalized);
                            phonePart = phoneBuilder.append("%'").toString();
                        } else {
                            phonePart = "";
                        }
                        tmpClause = clauseBuilder.append(phonePart).toString();
                        ContactUtils.logEvent('e', false, true, "AGC_DBContacts", "key_all_phone_numbers Like, Count=1");
                        expressionCount++;
                    }
                    if (tmpClause != null && tmpClause.length() == 0) {
                        tmpClause = null;
                    }
                    selection = selection != null ? TextBuilder.of(selection).append(tmpClause != null ? TextJoiner.join(" AND (", tmpClause, ")") : "").toString()
                            : tmpClause;
                }

                ContactUtils.logEvent('e', false, true, "AGC_DBContacts", TextBuilder.of("Total Expressions: ").append(String.valueOf(expressionCount)).toString());
                try {
                    if (limitStr != null) return this.database.query("contacts", contactColumns, selection, null, null, null, order, limitStr);
                    else return this.database.query("contacts", contactColumns, selection, null, null, null, order);
                }
                catch (Exception e) {
                    ContactUtils.logMessage('e', false, "AGC_DBContacts", e.toString());
                    return null;
                }
            }
            default: {
                return null;
            }
        }
    }
}
