/*
 * Carries no fields; an instance signals by type alone that an info update succeeded.
 */
package com.norvorix.ecg.model;

public class InfoUpdateSucc {
}
