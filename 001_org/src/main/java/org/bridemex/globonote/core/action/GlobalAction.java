/*
 * Base for actions whose saved key bindings live under the global scope.
 */
package org.bridemex.globonote.core.action;

public abstract class GlobalAction extends AppAction {
  public GlobalAction(String actionName) {
    super(actionName);
  }

  @Override
  protected final String getScope() {
    return "global";
  }
  
}
