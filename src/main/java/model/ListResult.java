package model;

public class ListResult {
}
