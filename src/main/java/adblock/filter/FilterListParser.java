/*
 * Parses the text of an Adblock Plus list into a FilterList: the first line must be the "[Adblock
 * Plus" header, then each later line is trimmed and sent down one path. Lines starting with '!'
 * fill metadata fields, lines with element hiding separators become ElementHidingRule entries, and
 * every other line has its "$" options parsed into FilterOptions before its pattern is classified
 * as options-only, regex, or anchored wildcard text. The three parser fields share one
 * DomainListParser, which handles both element hiding domain prefixes and "domain=" options.
 */
package adblock.filter;

import androidx.core.util.Pair;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;
import rules.AnchorType;
import rules.DomainRule;
import rules.ElementHidingRule;
import rules.FilterList;
import rules.FilterOptions;
import rules.FilterRule;
import rules.MatchRule;
import rules.PatternList;
import rules.SearchPattern;

/**
 * Parses Adblock Plus filter lists. The end result of parsing a filter list is
 * an object representing the contents of the filter list, as well as any
 * metadata included with the list.
 */

public class FilterListParser {

  public MetadataParser metadataParser = new MetadataParser();
  public DomainListParser domainParser = new DomainListParser();
  /**
   * The matcher holds the same DomainListParser instance as the field above, so "domain=" options
   * and element hiding prefixes split domains the same way.
   */
  public OptionMatcher optionMatcher = new OptionMatcher(domainParser);
  
  /**
   * Adds an element hiding rule, together with the domains it applies to, to the filter list.
   */

  public final void addElementHidingRule(final String line, final FilterList filterList, final boolean excepted) {
    // For "example.com,~ads.example.com##.banner" the separator is found at 27, the mask is
    // ".banner" and the domain text is everything before it; a line starting with the separator
    // gets an empty domain list.
    final String separator = excepted ? "#@#" : "##";
    final int position = line.indexOf(separator);
    // Adds the separator length, 3 for "#@#" and 2 for "##", to skip past it.
    String mask = line.substring(position + (excepted ? 3 : 2)).trim();
    final String domains = (position > 0) ? line.substring(0, position).trim() : "";
    final Pair<List<DomainRule>, List<DomainRule>> domainRules = domainParser.parseDomains(domains);
    
    // Add to filter list
    final ElementHidingRule rule = new ElementHidingRule(mask, domainRules.first, domainRules.second, excepted);
    filterList.elementHidingRules.add(rule);
  }

  /**
   * Parses the content of a filter list into the FilterList format.
   *
   * @return Returns a FilterList object for the given name and content. The list is
   *         marked invalid if the content has no Adblock Plus header.
   */

  public FilterList parseFilterList(final String name, final String content, final int flags) {
    // Reading from a StringReader goes line by line; an IOException is treated the same as end of
    // input.
    final BufferedReader reader = new BufferedReader(new StringReader(content));
    String line;    

    // Read first line to see if this is a filter list or not
    try {
      final String first = reader.readLine();
      line = (first == null) ? null : first.trim();
    } catch (IOException error) {
      line = null;
    }
    
    // Without the header the returned list is marked invalid and holds no rules or metadata.
    if (line == null || !line.startsWith("[Adblock Plus")) {
      return new FilterList(false, name);
    }
    
    final FilterList filterList = new FilterList(true, name);
    // Capacity is reserved up front and released again by trimToSize once the whole list is read.
    filterList.filterRules.ensureCapacity(FilterList.MAX_RULES);
    filterList.elementHidingRules.ensureCapacity(FilterList.MAX_RULES);
    filterList.matchRules.ensureCapacity(FilterList.MAX_RULES);

    while (true) {      
      try {
        final String next = reader.readLine();
        line = (next == null) ? null : next.trim();
      } catch (IOException error) {
        line = null;
      }
      
      // Stops at end of input; unless bit 1 of flags is set, it also stops as soon as the list
      // reports itself full, dropping the remaining lines.
      if (line == null || !filterList.valid || ((flags & 1) <= 0 && filterList.isFull())) {
        break;
      }
      
      // Ignore empty rules
      if (line.isEmpty())
        continue;

      // Does this line contain metadata? Any line starting with '!' is a comment.
      if (line.startsWith("!")) {
        final String meta = line.trim();
        
        if (meta.startsWith("! Title:")) {
          // Eight characters is the length of "! Title:"; the title is kept as written, while
          // homepage and redirect go through URL decoding and trailing slash removal.
          filterList.title = meta.substring(8).trim();
        }
        else if (meta.startsWith("! Homepage:")) {
          filterList.homepage = metadataParser.extractValue(meta, "! Homepage:");
        }
        else if (meta.startsWith("! Expires:")) {
          // "! Expires: 4 days" yields amount "4" and unit "days", stored as 4 * 86400 = 345600
          // seconds; a missing unit or one other than hour(s)/day(s) leaves expires unchanged.
          final StringTokenizer tokenizer = new StringTokenizer(meta.substring(10).trim(), " ");
          final String amount = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : null;
          final String unit = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : null;
          
          if (amount != null && unit != null && (unit.startsWith("hour") || unit.startsWith("day"))) {
            try {
              // Expiry is stored in seconds
              final long multiplier = unit.startsWith("hour") ? 3600L : 86400L;
              filterList.expires = Long.parseLong(amount) * multiplier;
            } catch (Exception error) {
              // Malformed values are ignored
            }
          }
        }
        else if (meta.startsWith("! Redirect:")) {
          filterList.redirect = metadataParser.extractValue(meta, "! Redirect:");
        }
        else if (meta.startsWith("! Checksum:")) {
          filterList.checksum = meta.substring(11).trim();
        }
        else if (meta.startsWith("! Version:")) {
          try {
            filterList.version = Long.parseLong(meta.substring(10).trim());
          } catch (Exception error) {
            // Malformed values are ignored
          }
        }
        continue;
      } 
      
      // Extended CSS selectors are not supported, ignore.
      if (line.contains("#?#")) {
        continue;
      }

      if (line.contains("#@#")) {
        addElementHidingRule(line, filterList, true);
        continue;
      }

      if (line.contains("##")) {
        addElementHidingRule(line, filterList, false);
        continue;
      }

      FilterOptions filterOptions = null;
      String pattern;
      AnchorType leftAnchor = AnchorType.LeftAnchored;      
      AnchorType domainAnchor = AnchorType.DomainAnchored;
      int start;
      int pos = line.length();

      // Check if rule has options; a '$' followed by a '/' belongs to the pattern
      int optionPos = line.lastIndexOf('$');
      // Only the last '$' counts, so "$" characters earlier in a pattern stay part of it.
      if (optionPos == -1 || line.indexOf('/', optionPos + 1) != -1) {
        optionPos = -1;
      }
      
      // Lines without options still get an empty FilterOptions, which later code reads without a
      // null check.
      if (optionPos == -1) {
        filterOptions = new FilterOptions();
      }

      // An "@@" prefix marks an exception rule; start skips it so the anchor and pattern checks
      // see the rule body.
      final boolean excepted = line.startsWith("@@", 0);
      start = excepted ? 2 : 0;
      if (optionPos != -1) {
        int index = optionPos + 1;
        
        // A line ending in '$' never creates options here, so it is skipped at the null check
        // below.
        if (index < line.length()) {
          // A doubled "$$" is treated like a single '$'.
          if (line.charAt(index) == '$') {
            index++;
          }
          
          filterOptions = new FilterOptions();
          
          // Each pass handles one option: index is its first character and end is the next comma
          // or the line end; the loop ends once index passes the line end.
          while (true) {
            int end;
            if (index >= line.length()) {
              end = -1;
            } else {
              end = line.indexOf(',', index);
              if (end == -1) {
                end = line.length();
              }
            }
            
            if (end == -1) {
              break;
            }
            
            boolean inverse = false;
            // A leading '~' inverts the option; index moves past it so the name comparison starts
            // at the option name.
            if (line.charAt(index) == '~') {
              index++;
              inverse = true;
            }
            
            // Inverted options that cannot be expressed reject the whole rule
            boolean supported = true;
            
            // matchesOptionAt requires a comma or the line end right after the name, so
            // "object-subrequest" does not match "object" (the next character is '-') and reaches
            // its own branch.
            if (optionMatcher.matchesOptionAt("script", line, index)) {
              if (inverse)
                filterOptions.excludedTypes |= 0x1L;
              else
                filterOptions.includedTypes |= 0x1L;
            }
            else if (optionMatcher.matchesOptionAt("image", line, index)) {
              if (inverse)
                filterOptions.excludedTypes |= 0x2L;
              else
                filterOptions.includedTypes |= 0x2L;
            }
            else if (optionMatcher.matchesOptionAt("stylesheet", line, index)) {
              if (inverse)
                filterOptions.excludedTypes |= 0x4L;
              else
                filterOptions.includedTypes |= 0x4L;
            }
            else if (optionMatcher.matchesOptionAt("object", line, index)) {
              if (inverse)
                filterOptions.excludedTypes |= 0x8L;
              else
                filterOptions.includedTypes |= 0x8L;
            }
            else if (optionMatcher.matchesOptionAt("object-subrequest", line, index)) {
              if (inverse)
                filterOptions.excludedTypes |= 0x10L;
              else
                filterOptions.includedTypes |= 0x10L;
            }
            else if (optionMatcher.matchesOptionAt("document", line, index)) {
              // "document" and "elemhide" are kept in optionFlags rather than type masks, so their
              // inverse clears the bit instead of setting an excluded type.
              if (inverse)
                filterOptions.optionFlags &= ~0x1000L;
              else
                filterOptions.optionFlags |= 0x1000L;
            }
            else if (optionMatcher.matchesOptionAt("subdocument", line, index)) {
              if (inverse)
                filterOptions.excludedTypes |= 0x20L;
              else
                filterOptions.includedTypes |= 0x20L;
            }
            else if (optionMatcher.matchesOptionAt("xmlhttprequest", line, index)) {
              if (inverse)
                filterOptions.excludedTypes |= 0x40L;
              else
                filterOptions.includedTypes |= 0x40L;
            }
            else if (optionMatcher.matchesOptionAt("popup", line, index)) {
              if (inverse)
                filterOptions.excludedTypes |= 0x80L;
              else
                filterOptions.includedTypes |= 0x80L;
            }
            else if (optionMatcher.matchesOptionAt("other", line, index)) {
              if (inverse)
                filterOptions.excludedTypes |= 0x100L;
              else
                filterOptions.includedTypes |= 0x100L;
            }
            else if (optionMatcher.matchesOptionAt("domain=", line, index)) {
              // Skips the seven characters of "domain="; the value runs to the next comma, so
              // several domains must be joined with '|', as in "domain=a.com|~b.com".
              index += 7;
              final String domains = line.substring(index, end).trim();
              final Pair<List<DomainRule>, List<DomainRule>> domainRules = optionMatcher.domainParser.parseDomains(domains);
              filterOptions.includedDomains = domainRules.first;
              filterOptions.excludedDomains = domainRules.second;
            }
            else if (optionMatcher.matchesOptionAt("third-party", line, index)) {
              filterOptions.thirdParty = inverse ? Boolean.FALSE : Boolean.TRUE;
            }
            else if (optionMatcher.matchesOptionAt("ping", line, index)) {
              // This option and the others below that set supported to false have no inverted
              // form; "~ping" discards the whole line. Option names matching no branch are passed
              // over without effect.
              if (inverse)
                supported = false;
              else
                filterOptions.includedTypes |= 0x200L;
            }
            else if (optionMatcher.matchesOptionAt("websocket", line, index)) {
              if (inverse)
                supported = false;
              else
                filterOptions.includedTypes |= 0x400L;
            }
            else if (optionMatcher.matchesOptionAt("webrtc", line, index)) {
              if (inverse)
                supported = false;
              else
                filterOptions.includedTypes |= 0x800L;
            }
            else if (optionMatcher.matchesOptionAt("elemhide", line, index)) {
              if (inverse)
                filterOptions.optionFlags &= ~0x2000L;
              else
                filterOptions.optionFlags |= 0x2000L;
            }
            else if (optionMatcher.matchesOptionAt("generichide", line, index)) {
              if (inverse)
                supported = false;
              else
                filterOptions.optionFlags |= 0x4000L;
            }
            else if (optionMatcher.matchesOptionAt("genericblock", line, index)) {
              if (inverse)
                supported = false;
              else
                filterOptions.optionFlags |= 0x8000L;
            }
            
            if (!supported) {
              filterOptions = null;
              break;
            }
            
            // Steps over the comma so the next pass begins at the next option's name.
            if (end != line.length() && line.charAt(end) == ',') {
              end++;
            }
            index = end;
          }
        }
        
        if (filterOptions == null) {
          continue;
        }
        
        // From here on the pattern ends where the options begin.
        pos = optionPos;
      }

      // The rule consists only of filter options, so it applies to every request.
      if (optionPos == start) {
        final FilterRule rule = new FilterRule(null, null, null, null, filterOptions, excepted);
        filterList.filterRules.add(rule);
        continue;
      }
      else {
        // Check for a regex expression
        if (pos - start >= 2 && (line.charAt(start) == '/') && (line.charAt(pos - 1) == '/')) {
          Pattern regex = null;
          
          try {
            int startPos = (line.charAt(start) == '/') ? (start + 1) : start;
            int endPos = (line.charAt(pos - 1) == '/') ? (pos - 1) : pos; 
            
            if (startPos < endPos)
              regex = Pattern.compile(line.substring(startPos, endPos));
          }
          catch (Exception error) {
            regex = null;
          }
          
          if (regex != null) {
            final FilterRule rule = new FilterRule(null, regex, null, null, filterOptions, excepted);
            filterList.filterRules.add(rule); 
          }
          
          continue;
        }
        
        AnchorType anchorType = AnchorType.NoAnchoring;

        // "||" is tested before '|' so a domain anchor is not read as a left anchor;
        // "||example.com^|" becomes DomainRightAnchored with the trailing '|' removed by the
        // decrement below.
        if (line.startsWith("||", start)) {
          start += 2;
          anchorType = domainAnchor;
        } else if (start < pos && line.charAt(start) == '|') {
          start++;
          anchorType = leftAnchor;
        } 

        if (start < pos && line.charAt(pos - 1) == '|') {
          if (anchorType == leftAnchor)
            anchorType = AnchorType.LeftRightAnchored;
          else if (anchorType == domainAnchor)
            anchorType = AnchorType.DomainRightAnchored;
          else
            anchorType = AnchorType.RightAnchored;

          pos--;
        } 

        // Nothing is left of the pattern, as in "@@" or "||": the line is no rule.
        if (start >= pos) {
          continue;
        }
        
        // Exception rules with any optionFlags bit set, from document, elemhide, generichide or
        // genericblock, become MatchRule entries instead of filter rules.
        if (excepted && filterOptions.optionFlags != 0L) {
          String matchPattern = line.substring(start, pos).trim();
          MatchRule rule = new MatchRule(splitPattern(matchPattern), anchorType, filterOptions);
          filterList.matchRules.add(rule);          
        } 
        else {
          pattern = line.substring(start, pos).trim();
          // The same split list is passed to the rule directly and wrapped in a PatternList.
          final List<SearchPattern> splitPattern = splitPattern(pattern);
          final PatternList patternList = new PatternList(splitPattern);
          final FilterRule rule = new FilterRule(splitPattern, null, patternList, anchorType, filterOptions, excepted);
          filterList.filterRules.add(rule);
        }
      }
    }
    
    filterList.filterRules.trimToSize();
    filterList.elementHidingRules.trimToSize();
    filterList.matchRules.trimToSize();
    
    return filterList;
  }

  /**
   * Splits a rule pattern into substrings at its wildcards.
   * 
   * @param pattern The pattern to split.
   * @return Returns the non-empty parts of the pattern between wildcards.
   */

  public final List<SearchPattern> splitPattern(final String pattern) {
    // "ad*banner**x" gives the parts "ad", "banner" and "x"; consecutive or edge '*' characters
    // leave no empty parts, and a pattern made only of '*' gives an empty list.
    StringTokenizer tokenizer = new StringTokenizer(pattern, "*");
    ArrayList<SearchPattern> patterns = new ArrayList<>(tokenizer.countTokens());
    
    while (tokenizer.hasMoreTokens()) {
      final String next = tokenizer.nextToken();
      if (!next.isEmpty())
        patterns.add(new SearchPattern(next));      
    }
    
    patterns.trimToSize();
    return patterns;
  }
}
