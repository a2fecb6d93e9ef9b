/*
 * Lists the security module modes, each with a description and a set of alias strings, and
 * resolves a configured alias back to its mode.
 */
package com.torrotra.security.v2;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nonnull;

public enum HSMMode {
  HSM(
      "Hardware Security Module mode. Only compatible with Thales Luna Series HSM",
      "HSM",
      "LunaHSM_5",
      "LunaHSM_6"),
  SSM("Software Security Module mode", "SoftHSM", "SSM"),
  KMS(
      "Google KMS Security Module mode. Only available for Symphony's Secure Communication as a Service (or SCaaS) deployment",
      "KMS");

  private final String description;

  private final Set<String> aliases;

  HSMMode(String description, String... aliases) {
    this.description = description;
    this.aliases = new HashSet<>(Arrays.asList(aliases));
  }

  /**
   * Matches exactly and case-sensitively against each mode's aliases in declaration order. For
   * example, "SoftHSM" gives SSM, while "softhsm" throws.
   */
  public static HSMMode fromAlias(@Nonnull String alias) {
    for (HSMMode mode : values()) {
      if (mode.getAliases().contains(alias)) {
        return mode;
      }
    }
    throw new IllegalArgumentException("Alias '" + alias + "' does not exist");
  }

  @Override
  public String toString() {
    // The aliases are stored in a HashSet, so this returns whichever alias the set iterates first,
    // which need not be the first one passed in. HSM has three aliases that could be returned.
    return this.aliases.stream().findFirst().get();
  }

  public String toFullString() {
    return name() + " (" + description + "). Aliases = " + aliases;
  }

  public String getDescription() {
    return description;
  }

  public Set<String> getAliases() {
    return aliases;
  }
}
