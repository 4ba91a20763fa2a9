package com.torvetec.clearfriends.entity;

/**
 * Declares no members, so an instance carries no data of its own.
 */
public class CashBackDataentity {
}
