package com.telvora.example;

// SKELETON (to be written)
final class CoreJobs {
    static void run(Host host) throws Exception {
    }
}
