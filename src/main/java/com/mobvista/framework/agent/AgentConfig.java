/*
 * Empty class in the agent package, with no fields or methods.
 */
package com.mobvista.framework.agent;

public class AgentConfig {
}
