/*
 * Decodes stored rule data from a DataInputStream into Storable rule objects, with one Reader per
 * record type. Each reader consumes fields in a fixed order, so the byte layout must match the
 * writer field for field, and a truncated stream fails with an IOException such as EOFException.
 * DetailedCodec reads a whole FilterList: it passes its nested lists to optionalItemCodec and
 * groupCodec through StreamCodec.readList and decodes each match rule inline. The readers keep no
 * state, so one static instance of each is shared.
 */
package store;

import rules.AnchorType;
import rules.FilterOptions;
import rules.MatchRule;
import rules.DomainRule;
import rules.FilterRule;
import rules.ElementHidingRule;
import rules.FilterList;
import rules.SearchPattern;
import rules.FingerPrint;
import serialization.Storable;
import serialization.StreamCodec;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class EntryCodecs extends StreamCodec {

    public static TagCodec tagCodec = new TagCodec();

    public static class TagCodec implements StreamCodec.Reader {
        @Override
        public Storable read(DataInputStream in) throws IOException {
            // A tag is stored as a single modified-UTF-8 string.
            return new SearchPattern(in.readUTF());
        }
    }

    public static NameCodec nameCodec = new NameCodec();

    public static class NameCodec implements StreamCodec.Reader {
        @Override
        public Storable read(DataInputStream in) throws IOException {
            return new DomainRule(in.readUTF());
        }
    }

    public static OptionalItemCodec optionalItemCodec = new OptionalItemCodec();

    public static class OptionalItemCodec implements StreamCodec.Reader {
        @Override
        public Storable read(DataInputStream in) throws IOException {
            // Each optional field in this record is preceded by a boolean presence flag, and a
            // false flag leaves that field null.
            ArrayList<SearchPattern> requiredTags = null;
            if (in.readBoolean()) {
                int size = in.readInt();
                // A negative stored count makes the ArrayList constructor throw
                // IllegalArgumentException.
                requiredTags = new ArrayList<>(size);

                for (int i = 0; i < size; ++i) {
                    String pattern = in.readUTF();
                    requiredTags.add(new SearchPattern(pattern));
                }
            }

            Pattern namePattern = null;
            if (in.readBoolean()) {
                String patternStr = in.readUTF();
                int flags = in.readInt();
                // The stored flags go straight to Pattern.compile, which throws
                // PatternSyntaxException for an invalid pattern.
                namePattern = Pattern.compile(patternStr, flags);
            }

            FingerPrint timestamp = null;
            if (in.readBoolean()) {
                long millis = in.readLong();
                timestamp = new FingerPrint(millis);
            }

            AnchorType lengthRuleType = null;
            if (in.readBoolean()) {
                String value = in.readUTF();
                // The enum is stored by constant name, and valueOf throws IllegalArgumentException
                // for a name that is not in AnchorType.
                lengthRuleType = AnchorType.valueOf(value);
            }

            // No presence flag is read before FilterOptions, unlike the four fields above, and
            // FilterOptions.read consumes its own fields.
            FilterOptions lengthRuleValue = FilterOptions.read(in);
            boolean allowUnknownLength = in.readBoolean();

            return new FilterRule(requiredTags,
                    namePattern,
                    timestamp,
                    lengthRuleType,
                    lengthRuleValue,
                    allowUnknownLength
            );
        }
    }

    public static GroupCodec groupCodec = new GroupCodec();

    public static class GroupCodec implements StreamCodec.Reader {
        @Override
        public Storable read(DataInputStream in) throws IOException {
            // Java evaluates arguments left to right, so the first name list in the stream becomes
            // the second constructor argument and the second list becomes the third. Reordering
            // these calls would swap the two lists.
            return new ElementHidingRule(in.readUTF(),
                    readNameList(in),
                    readNameList(in),
                    in.readBoolean()
            );
        }
    }

    public static ItemCodec itemCodec = new ItemCodec();

    public static class ItemCodec implements StreamCodec.Reader {
        @Override
        public Storable read(DataInputStream in) throws IOException {
            // Unlike OptionalItemCodec, every field here is mandatory: a bare count followed by
            // the tag strings, then the timestamp, the anchor name and the options, with no
            // presence flags.
            int size = in.readInt();
            ArrayList<SearchPattern> tagPatterns = new ArrayList<>(size);
            for (int i = 0; i < size; ++i) {
                String pattern = in.readUTF();
                tagPatterns.add(new SearchPattern(pattern));
            }

            long copyTimestampMillis = in.readLong();
            FingerPrint copyTimestamp = new FingerPrint(copyTimestampMillis);
            AnchorType copyLengthRuleType = AnchorType.valueOf(in.readUTF());
            FilterOptions copyLengthRuleValue = FilterOptions.read(in);

            return new MatchRule(
                    tagPatterns,
                    copyTimestamp,
                    copyLengthRuleType,
                    copyLengthRuleValue
            );
        }
    }

    public static DetailedCodec detailedCodec = new DetailedCodec();

    public static class DetailedCodec implements StreamCodec.Reader {
        @Override
        public Storable read(DataInputStream in) throws IOException {
            boolean active = in.readBoolean();
            String name = in.readUTF();
            String description = in.readUTF();
            String savePath = in.readUTF();
            long revision = in.readLong();
            String creatorDeviceId = in.readUTF();
            String creatorId = in.readUTF();
            long timestamp = in.readLong();

            // The lists come back as raw ArrayLists, and their element types depend on the codec
            // passed to readList.
            ArrayList optionalItems = StreamCodec.readList(in, optionalItemCodec);
            ArrayList groups = StreamCodec.readList(in, groupCodec);

            int itemCount = in.readInt();
            ArrayList<MatchRule> items = new ArrayList<>(itemCount);
            for (int i = 0; i < itemCount; ++i) {
                // Tags here are read through readList with tagCodec rather than with the bare
                // count loop that ItemCodec uses.
                ArrayList tags = StreamCodec.readList(in, tagCodec);

                long timestampMillis = in.readLong();
                FingerPrint itemTimestamp = new FingerPrint(timestampMillis);
                AnchorType lengthRuleType = AnchorType.valueOf(in.readUTF());
                FilterOptions lengthRuleValue = FilterOptions.read(in);
                items.add(new MatchRule(
                        tags,
                        itemTimestamp,
                        lengthRuleType,
                        lengthRuleValue
                ));
            }

            return new FilterList(active,
                    name,
                    description,
                    savePath,
                    revision,
                    creatorDeviceId,
                    creatorId,
                    timestamp,
                    optionalItems,
                    groups,
                    items
            );
        }
    }

    /**
     * Called twice for each ElementHidingRule record.
     */
    public static List<DomainRule> readNameList(DataInputStream in) throws IOException {
        return StreamCodec.readList(in, nameCodec);
    }

}
