package com.telvora.example;

// SKELETON (to be written)
final class ScreenJobs {
    static void run(Host host) throws Exception {
    }
}
