/*
 * Declares connect and disconnect callbacks, each taking an IHSMReport and returning a boolean.
 */
package com.torrotra.security.interfaces;

import com.torrotra.security.hsm.IHSMReport;

public interface ICryptoProviderListener {

  public boolean onConnect(IHSMReport report);

  public boolean onDisconnect(IHSMReport report);

}
