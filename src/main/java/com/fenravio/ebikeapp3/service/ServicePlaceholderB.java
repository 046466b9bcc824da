/*
 * Empty final class with no members.
 */
package com.fenravio.ebikeapp3.service;

public final class ServicePlaceholderB {
}
