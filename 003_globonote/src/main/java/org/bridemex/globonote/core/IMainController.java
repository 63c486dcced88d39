package org.bridemex.globonote.core;

/**
 * This is an interface to a main controller class.
 * 
 */
public interface IMainController
{
	/**
	 * Exits the application.
	 */
	void exit();
}
