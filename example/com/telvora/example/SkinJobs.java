package com.telvora.example;

// SKELETON (to be written)
final class SkinJobs {
    static void run(Host host) throws Exception {
    }
}
