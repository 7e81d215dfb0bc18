package adblock.filter;

/**
 * Matches FilterList options.
 */

public class OptionMatcher {

  public DomainListParser domainParser;
  
  public OptionMatcher(final DomainListParser domainParser) {
    this.domainParser = domainParser;
  }
  
  /**
   * Checks whether the rule has the given option at the offset, followed by the end
   * of the rule, a comma, or a value when the option ends with '='.
   */
  public final boolean matchesOptionAt(final String option, final String rule, final int offset) {
    if (!rule.startsWith(option, offset)) 
      return false;
    
    // The option must end the rule or be followed by a comma, so "script" matches "script,image"
    // but not "scripts". Options ending in '=' take a value.
    return (option.length() + offset >= rule.length()) ||
           (rule.charAt(option.length() + offset) == ',') ||
           (option.charAt(option.length() - 1) == '=');
  }
}
