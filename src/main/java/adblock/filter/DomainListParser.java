package adblock.filter;

import androidx.core.util.Pair;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import rules.DomainRule;
import rules.RuleConstants;

/**
 * Parses lists of domains and arrange them by include and exclude status.
 */

public class DomainListParser {
  
  /**
   * Splits on a comma or pipe with any blanks around it, so "a.com , b.com|~c.com" gives a.com,
   * b.com and ~c.com.
   */
  public static final Pattern SEPARATOR = Pattern.compile("\\s*[,|]\\s*");
  
  /**
   * Parses a list of domains, separating them into included and excluded results.
   * 
   * @param domainList A comma or pipe-delimeted list of domains.
   *                   Domains prefixed with ~ will be put into the excluded list.
   * 
   * @return An object containing both the included and excluded list. Either list 
   *         may be empty, but will not be null. 
   */
  public Pair<List<DomainRule>, List<DomainRule>> parseDomains(final String domainList) {
    // An empty list returns RuleConstants.EMPTY for both results instead of allocating.
    if (domainList.isEmpty()) {
      return new Pair<>(RuleConstants.EMPTY, RuleConstants.EMPTY);
    }
    
    final ArrayList<DomainRule> included = new ArrayList<>(16), excluded = new ArrayList<>(16);
    final String[] tokens = SEPARATOR.split(domainList);
    for (String token : tokens) {
      // Skips empty tokens, such as the one a leading separator produces.
      if (!token.isEmpty()) {
        if (token.charAt(0) == '~') {
          excluded.add(new DomainRule(token.substring(1)));          
        }
        else {
          included.add(new DomainRule(token));
        }
      }
    }
    
    included.trimToSize();
    excluded.trimToSize();
    
    return new Pair<>(included, excluded);
  }
  
}
