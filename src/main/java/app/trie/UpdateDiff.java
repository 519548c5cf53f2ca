package app.trie;

import app.fenvivex.OciDbFiles;

import app.proto.phone.CompiledDb;
import app.proto.phone.LongKeyedMap;
import app.proto.phone.PhoneMetadata;
import app.proto.phone.StatsRecord;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import node.TrieNode;

/**
 * Starting tree of Update Diff information
 */
public class UpdateDiff extends LeafNode
{
    public boolean hasPlusRule  = false;
    public boolean hasStarRule  = false;
    public boolean hasShortRule = false;

    public Set<DiffEntry> allNodes     = null;
    public Set<DiffEntry> pendingNodes = null;
    public Set<DiffEntry> splitNodes   = null;

    public File           cacheDir     = null;

    public UpdateDiff()
    {
        super(12);
    }

    public UpdateDiff(PhoneMetadata meta)
    {
        this();
        if (meta == null || meta.aliases_ == null) return;
        for (String code : meta.aliases_)
        {
            if (TextUtils.isEmpty(code)) continue;
            DiffEntry cur = new DiffEntry(code);
            if (code.charAt(0) == '+')
            {
                TrieNode current = this;
                int len = code.length();
                for (int j = 1; j < len; j++)
                {
                    char currentCharChar = code.charAt(j);
                    int currentChar = currentCharChar - '0';
                    if (currentChar < 0 || currentChar > 9)
                    {
                        continue;
                    }
                    if (j == len - 1)
                    {
                        TrieNode terminal = current;
                        if (!terminal.putChild(currentChar, cur))
                        {
                            break;
                        }
                        hasPlusRule = true;
                        break;
                    }
                    else
                    {
                        TrieNode next = current.getChild(currentChar);
                        if (next == null)
                        {
                            next = new LeafNode(10);
                            if (!current.putChild(currentChar, next))
                            {
                                break;
                            }
                        }
                        current = next;
                    }
                }
            }
            else if ("star".equals(code))
            {
                ((TrieNode[]) children)[10] = cur;
                hasStarRule = true;
            }
            else
            {
                ((TrieNode[]) children)[11] = cur;
                hasShortRule = true;
            }
        }
    }

    public void addRecord(StatsRecord sr,
            int countryCode, String domainName, String destName)
    {
        int retries = sr.retries_ & 0xFF;
        DiffEntry when = null;
        switch (countryCode)
        {
        case 1 :
            String prefix = String.valueOf(sr.id_);
            StringBuilder name =
                new StringBuilder().append('+');
            TrieNode current = this;
            int len = prefix.length();
            for (int j = 0; j < len; j++)
            {
                char currentCharChar = prefix.charAt(j);
                int currentChar = currentCharChar - '0';
                if (currentChar < 0 || currentChar > 9)
                {
                    continue;
                }
                name.append(prefix.charAt(j));
                TrieNode next = current.getChild(currentChar);
                if (next == null)
                {
                    when = new DiffEntry(name.toString());
                    current.putChild(currentChar, when);
                    allNodes.add(when);
                    hasPlusRule = true;
                    break;
                }
                if (next instanceof DiffEntry)
                {
                    when = (DiffEntry) next;
                    break;
                }
                current = next;
            }
            break;
        case 2 :
            if (!hasStarRule)
            {
                when = new DiffEntry("star");
                ((TrieNode[]) children)[10] = when;
                allNodes.add(when);
                hasStarRule  = true;
            }
            else
            {
                when = (DiffEntry) ((TrieNode[]) children)[10];
            }
            break;
        case 3 :
            if (!hasShortRule)
            {
                when = new DiffEntry("short");
                ((TrieNode[]) children)[11] = when;
                allNodes.add(when);
                hasShortRule  = true;
            }
            else
            {
                when = (DiffEntry) ((TrieNode[]) children)[11];
            }
            break;
        }
        if (when == null) return;
        LongKeyedMap.Builder map = when.data;
        CompiledDb chunk;
        if (map == null)
        {
            chunk = (CompiledDb) when.value;
            if (chunk == null)
            {
                File source = new File(cacheDir, (String) when.key);
                if (source.exists())
                {
                    chunk = OciDbFiles.readRegionFile(source);
                    if (chunk != null) when.value = chunk;
                }
            }

            // Entries not created in this pass are tracked as pending
            if (!allNodes.contains(when))
            {
                pendingNodes.add(when);
            }

            when.nameToIndex = new HashMap<String, Integer>();
            when.names       = Collections.synchronizedList(
                    new ArrayList<String>());

            // Populate from the chunk
            if (((CompiledDb) when.value) != null && ((CompiledDb) when
                    .value).names != null)
            {
                int size = ((CompiledDb) when.value)
                    .names.size();

                for (int j = 0; j < size; j++)
                {
                    String item = ((CompiledDb) when.value)
                        .names.get(j);
                    if (item == null)
                    {
                        item = "";
                    }
                    when.names.add(item);
                    when.nameToIndex.put(item, j);
                }
            }

            // Build up the diff
            map = LongKeyedMap.DEFAULT_INSTANCE.toBuilder();
            if (chunk != null)
            {
                Map<Long, StatsRecord> old = chunk.getStats().getEntries();
                LongKeyedMap target = map.edit();
                if (!target.entries_.isMutable())
                {
                    target.entries_ = target.entries_.mutableCopy();
                }
                target.entries_.putAll(old);
            }
            when.data = map;
        }
        int networkId    = -1;
        if (domainName != null)
        {
            Integer home = when.nameToIndex.get(domainName);
            networkId = home == null ? -1 : home;
            if (networkId == -1)
            {
                networkId = when.names.size();
                when.names.add(domainName);
            }
        }
        int destinationId = -1;
        if (destName != null)
        {
            Integer to = when.nameToIndex.get(destName);
            destinationId = to == null ? -1 : to;
            if (destinationId == -1)
            {
                destinationId = when.names.size();
                when.names.add(destName);
            }
        }
        long id = sr.id_;
        StatsRecord.Builder run =
            sr.toBuilder();
        run.edit().retries_ = retries;
        run.edit().timeouts_ = networkId;
        run.edit().drops_ = destinationId;
        StatsRecord rec = run.build();
        LongKeyedMap target = map.edit();
        if (!target.entries_.isMutable())
        {
            target.entries_ = target.entries_.mutableCopy();
        }
        target.entries_.put(id, rec);
        if (countryCode == 1 && map.edit().getEntries().size() > 16 * 1024 && ((String) when.key)
                .length() < 7)
        {
            boolean splitSequence = false;
            String code = (String) when.key;
            if (code.charAt(0) == '+')
            {
                TrieNode current = this;
                int len = code.length();
                for (int j = 1; j < len; j++)
                {
                    char currentCharChar = code.charAt(j);
                    int currentChar = currentCharChar - '0';
                    if (currentChar < 0 || currentChar > 9)
                    {
                        continue;
                    }
                    if (j == len - 1)
                    {
                        TrieNode terminal = current;
                        LeafNode there = new LeafNode(10);
                        if (!terminal.putChild(currentChar, there))
                        {
                            break;
                        }
                        hasPlusRule    = true;
                        splitSequence  = true;
                        break;
                    }
                    else
                    {
                        TrieNode next = current.getChild(currentChar);
                        if (next == null)
                        {
                            next = new LeafNode(10);
                            if (!current.putChild(currentChar, next))
                            {
                                break;
                            }
                        }
                        current = next;
                    }
                }
            }
            if (splitSequence)
            {
                splitNodes.add(when);
                Collection<StatsRecord> statsRecords  =
                    Collections.unmodifiableMap(
                            map.edit().getEntries())
                        .values();
                for (StatsRecord ii : statsRecords)
                {
                    String from = ii.timeouts_ >= 0
                        ? when.getName(ii.timeouts_) : null;
                    String to = ii.drops_ >= 0
                        ? when.getName(ii.drops_) : null;
                    addRecord(ii, 1, from, to);
                }
                allNodes.remove(when);
                pendingNodes.remove(when);
                when.clear();
                when.value = null;
            }
        }
    }
}
