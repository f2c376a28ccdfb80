package model;

public class ServerInfo {
}
