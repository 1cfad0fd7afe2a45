package com.tellelor.game;

public class CPlayerImpl extends CPlayer {
}
